/*
 * Maps sys_lang, where each row gives a text code, its translation and a language type, keyed by
 * an id declared at table level. Only getters are exposed.
 */
package com.valtetra.modules.sys.entity;

import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;

/**
 * 多语言Entity
 */
@Table(name = "sys_lang", alias = "a", label = "多语言", columns = {
		@Column(name = "id", attrName = "id", label = "编号", isPK = true)
	})
public class Lang extends DataEntity<Lang> {

	private static final long serialVersionUID = 1L;
	// langCode together with langType identifies which translation langText gives.
	@Column(name = "lang_code", attrName = "langCode", label = "编码")
	private String langCode;
	@Column(name = "lang_text", attrName = "langText", label = "译文")
	private String langText;
	@Column(name = "lang_type", attrName = "langType", label = "语言类型")
	private String langType;

	// A no-argument constructor for framework instantiation.
	public Lang() {
	}

	public String getLangCode() {
		return langCode;
	}

	public String getLangText() {
		return langText;
	}

	public String getLangType() {
		return langType;
	}
}
