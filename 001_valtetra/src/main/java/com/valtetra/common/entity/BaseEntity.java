/*
 * Base class for persistent entities, holding a string id, a new-record flag, an optional Page, a
 * lazily built SqlMap and the acting user. preInsert fills a missing id from IdGen before an
 * insert. clone makes a shallow copy that shares the page, sqlMap and user references.
 */
package com.valtetra.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valtetra.common.idgen.IdGen;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.mapper.SqlMap;
import com.valtetra.modules.sys.entity.User;
import com.valtetra.modules.sys.utils.UserUtils;

import java.io.Serializable;

/**
 * 实体基类
 */
public abstract class BaseEntity<T> implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected String id;
	protected boolean isNewRecord = false;
	private Page<T> page;
	private SqlMap sqlMap;
	private User currentUser;

	public BaseEntity() {
	}

	public BaseEntity(String id) {
		setId(id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** 是否新记录：明确指定，或主键为空 */
	public boolean getIsNewRecord() {
		// A blank id also counts as new, so an entity built without an id stays new until setId or
		// preInsert assigns one.
		return isNewRecord || StringUtils.isBlank(getId());
	}

	public void setIsNewRecord(boolean isNewRecord) {
		this.isNewRecord = isNewRecord;
	}

	@JsonIgnore
	public Page<T> getPage() {
		return page;
	}

	public Page<T> setPage(Page<T> page) {
		this.page = page;
		return page;
	}

	@JsonIgnore
	public SqlMap getSqlMap() {
		if (sqlMap == null) {
			sqlMap = new SqlMap(this);
		}
		return sqlMap;
	}

	public SqlMap sqlMap() {
		return getSqlMap();
	}

	/** 当前用户，未指定时取登录用户 */
	public User currentUser() {
		if (currentUser == null) {
			// Falls back to the logged-in user only on the first call; a user set through
			// currentUser(User) is kept.
			currentUser = UserUtils.getUser();
		}
		return currentUser;
	}

	public void currentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	/** 浅复制 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 插入前：主键为空时生成 */
	public void preInsert() {
		if (StringUtils.isBlank(getId())) {
			setId(IdGen.nextId());
		}
	}

	/**
	 * Casts the argument to String; any other type throws ClassCastException.
	 */
	public static String int_(Object text) {
		return (String) text;
	}
}
