/*
 * Describes a database table for code generation. It holds names for the table, class, package,
 * module and function, the author, output folders, an option map, generation flags, an optional
 * parent table, and its column and primary-key lists. A table counts as a child when a parent
 * table name is set, whether or not the parent object is loaded.
 */
package com.valtetra.modules.gen.entity;

import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务表Entity（代码生成）
 */
@Table
public class GenTable extends DataEntity<GenTable> {

	private static final long serialVersionUID = 1L;
	private String tableName;
	private String className;
	private String classNameSimple;
	private String packageName;
	private String moduleName;
	private String subModuleName;
	private String functionName;
	private String functionNameSimple;
	private String functionAuthor;
	private String genBaseDir;
	private String genFrontDir;
	/**
	 * Starts empty, but the setter stores whatever it is given, null included, so getOptionMap can
	 * return null after a set.
	 */
	private Map<String, Object> optionMap = new HashMap<>();
	private String replaceFile;
	private String genFlag;
	private String parentTableName;
	/**
	 * Kept apart from parentTableName; setting one never sets the other.
	 */
	private GenTable parent;
	/**
	 * Both lists start empty, and the setters store the given list itself, so later changes to
	 * that list show here.
	 */
	private List<GenTableColumn> columnList = new ArrayList<>();
	private List<GenTableColumn> pkList = new ArrayList<>();
	/**
	 * The accessors are getIsTreeEntity and setIsTreeEntity, so bean tools see a property named
	 * isTreeEntity, not treeEntity.
	 */
	private boolean isTreeEntity;

	/** 是否为子表（指定了父表） */
	public boolean getParentExists() {
		// Whitespace-only names count as absent; the parent object is not checked. As a bean, this
		// getter appears as a read-only property parentExists.
		return StringUtils.isNotBlank(parentTableName);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassNameSimple() {
		return classNameSimple;
	}

	public void setClassNameSimple(String classNameSimple) {
		this.classNameSimple = classNameSimple;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getSubModuleName() {
		return subModuleName;
	}

	public void setSubModuleName(String subModuleName) {
		this.subModuleName = subModuleName;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getFunctionNameSimple() {
		return functionNameSimple;
	}

	public void setFunctionNameSimple(String functionNameSimple) {
		this.functionNameSimple = functionNameSimple;
	}

	public String getFunctionAuthor() {
		return functionAuthor;
	}

	public void setFunctionAuthor(String functionAuthor) {
		this.functionAuthor = functionAuthor;
	}

	public String getGenBaseDir() {
		return genBaseDir;
	}

	public void setGenBaseDir(String genBaseDir) {
		this.genBaseDir = genBaseDir;
	}

	public String getGenFrontDir() {
		return genFrontDir;
	}

	public void setGenFrontDir(String genFrontDir) {
		this.genFrontDir = genFrontDir;
	}

	public Map<String, Object> getOptionMap() {
		return optionMap;
	}

	public void setOptionMap(Map<String, Object> optionMap) {
		// A null map is stored as is, with no empty default.
		this.optionMap = optionMap;
	}

	public String getReplaceFile() {
		return replaceFile;
	}

	public void setReplaceFile(String replaceFile) {
		this.replaceFile = replaceFile;
	}

	public String getGenFlag() {
		return genFlag;
	}

	public void setGenFlag(String genFlag) {
		this.genFlag = genFlag;
	}

	public String getParentTableName() {
		return parentTableName;
	}

	public void setParentTableName(String parentTableName) {
		this.parentTableName = parentTableName;
	}

	public GenTable getParent() {
		return parent;
	}

	public void setParent(GenTable parent) {
		this.parent = parent;
	}

	public List<GenTableColumn> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<GenTableColumn> columnList) {
		// A null list is stored as is, so getColumnList then returns null.
		this.columnList = columnList;
	}

	public List<GenTableColumn> getPkList() {
		return pkList;
	}

	public void setPkList(List<GenTableColumn> pkList) {
		// A null list is stored as is, so getPkList then returns null.
		this.pkList = pkList;
	}

	public boolean getIsTreeEntity() {
		return isTreeEntity;
	}

	public void setIsTreeEntity(boolean isTreeEntity) {
		this.isTreeEntity = isTreeEntity;
	}

}
