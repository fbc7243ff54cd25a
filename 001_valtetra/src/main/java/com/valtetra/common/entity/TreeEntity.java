/*
 * Adds only constructors to DataEntity and passes the id through to BaseEntity.
 */
package com.valtetra.common.entity;

/**
 * 树形结构的实体
 */
public abstract class TreeEntity<T> extends DataEntity<T> {

	private static final long serialVersionUID = 1L;

	public TreeEntity() {
	}

	public TreeEntity(String id) {
		super(id);
	}
}
