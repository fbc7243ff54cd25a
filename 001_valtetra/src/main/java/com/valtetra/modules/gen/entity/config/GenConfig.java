/*
 * Holds two template category lists for code generation, one for table templates and one for
 * module templates, plus a static casting helper.
 */
package com.valtetra.modules.gen.entity.config;

import java.io.Serializable;

/**
 * 代码生成配置对象
 */
public class GenConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private GenTplCategoryList tplCategory;		// 代码模板分类
	private GenTplCategoryList moduleTplCategory;	// 模块模板分类

	public GenTplCategoryList getTplCategory() {
		return tplCategory;
	}

	public void setTplCategory(GenTplCategoryList tplCategory) {
		this.tplCategory = tplCategory;
	}

	public GenTplCategoryList getModuleTplCategory() {
		return moduleTplCategory;
	}

	public void setModuleTplCategory(GenTplCategoryList moduleTplCategory) {
		this.moduleTplCategory = moduleTplCategory;
	}

	/**
	 * Casts the argument to String: null comes back as null, and any non-String value throws
	 * ClassCastException.
	 */
	public static String int_(Object text) {
		return (String) text;
	}
}
