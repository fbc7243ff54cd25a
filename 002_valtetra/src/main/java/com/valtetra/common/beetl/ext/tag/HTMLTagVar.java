package com.valtetra.common.beetl.ext.tag;

import org.beetl.core.tag.HTMLTagVarBindingWrapper;

/**
 * 模板页面标签设置内部变量
 */
public class HTMLTagVar extends HTMLTagVarBindingWrapper {
	
}
