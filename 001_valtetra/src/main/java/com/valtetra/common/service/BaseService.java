/*
 * Shared base for services; it gives each subclass a logger and resolves localized text through
 * Global.getText.
 */
package com.valtetra.common.service;

import com.valtetra.common.config.Global;
import com.valtetra.common.service.api.BaseServiceApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseService implements BaseServiceApi{
    
    /**
     * 日志对象
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());
    
	/**
	 * 获取国际化字符串
	 */
	@Override
	public String text(String code, String... params) {
		return Global.getText(code, params);
	}
    
}
