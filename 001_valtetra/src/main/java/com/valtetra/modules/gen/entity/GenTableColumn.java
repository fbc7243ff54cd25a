/*
 * Holds the settings for one business-table column that drives code generation: column name and
 * type, the attribute it maps to, flags for which generated features include it, query and display
 * types, and a free-form option map. Plain getters and setters expose every field. Only
 * getSimpleAttrName computes anything; it derives the first segment of the attribute path.
 */
package com.valtetra.modules.gen.entity;

import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务表字段Entity（代码生成）
 */
@Table
public class GenTableColumn extends DataEntity<GenTableColumn> {

	private static final long serialVersionUID = 1L;
	private String columnName;
	private String columnType;
	private String comments;
	private String attrType;
	private String fullAttrName;
	/**
	 * The is* flags are Strings, not booleans, so a flag can also be null, meaning unset, and
	 * callers must compare the text.
	 */
	private String isPk;
	private String isInsert;
	private String isUpdate;
	private String isList;
	private String isQuery;
	private String isEdit;
	private String queryType;
	private String showType;
	/**
	 * Starts as an empty HashMap, so getOptionMap returns null only after setOptionMap(null) has
	 * been called.
	 */
	private Map<String, Object> optionMap = new HashMap<>();
	/**
	 * A primitive that defaults to false, unlike the String flags above, so it can never be unset.
	 */
	private boolean isExtendColumn;

	/** 属性名的第一段（如 office.officeCode 取 office） */
	public String getSimpleAttrName() {
		// With a deeper path such as a.b.c, only the part before the first dot, a, is returned.
		return StringUtils.substringBefore(fullAttrName, ".");
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getAttrType() {
		return attrType;
	}

	public void setAttrType(String attrType) {
		this.attrType = attrType;
	}

	public String getFullAttrName() {
		return fullAttrName;
	}

	public void setFullAttrName(String fullAttrName) {
		this.fullAttrName = fullAttrName;
	}

	public String getIsPk() {
		return isPk;
	}

	public void setIsPk(String isPk) {
		this.isPk = isPk;
	}

	public String getIsInsert() {
		return isInsert;
	}

	public void setIsInsert(String isInsert) {
		this.isInsert = isInsert;
	}

	public String getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getIsList() {
		return isList;
	}

	public void setIsList(String isList) {
		this.isList = isList;
	}

	public String getIsQuery() {
		return isQuery;
	}

	public void setIsQuery(String isQuery) {
		this.isQuery = isQuery;
	}

	public String getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(String isEdit) {
		this.isEdit = isEdit;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public Map<String, Object> getOptionMap() {
		return optionMap;
	}

	public void setOptionMap(Map<String, Object> optionMap) {
		this.optionMap = optionMap;
	}

	/**
	 * The getter is named getIsExtendColumn rather than isExtendColumn, so bean tools see the
	 * property as isExtendColumn.
	 */
	public boolean getIsExtendColumn() {
		return isExtendColumn;
	}

	public void setIsExtendColumn(boolean isExtendColumn) {
		this.isExtendColumn = isExtendColumn;
	}

}
