/*
 * Describes one template category read from XML: its value, the template paths it uses, and the
 * templates used for child tables.
 */
package com.valtetra.modules.gen.entity.config;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 代码生成模板分类
 */
public class GenTplCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 模板路径以此开头时，引用另一个分类的模板 */
	public static final String CATEGORY_REF = "category-ref:";

	/**
	 * value is the key that identifies this category.
	 */
	private String value;
	private List<String> template;
	private List<String> childTableTemplate;

	/**
	 * Jackson writes value as an XML attribute of the category element, not as a child element.
	 */
	@JacksonXmlProperty(isAttribute = true)
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * With wrapping off, each template path is its own repeated element directly under the
	 * category, with no enclosing list element.
	 */
	@JacksonXmlElementWrapper(useWrapping = false)
	public List<String> getTemplate() {
		return template;
	}

	public void setTemplate(List<String> template) {
		this.template = template;
	}

	/**
	 * Child-table templates use the same unwrapped repeated-element layout as template.
	 */
	@JacksonXmlElementWrapper(useWrapping = false)
	public List<String> getChildTableTemplate() {
		return childTableTemplate;
	}

	public void setChildTableTemplate(List<String> childTableTemplate) {
		this.childTableTemplate = childTableTemplate;
	}

}
