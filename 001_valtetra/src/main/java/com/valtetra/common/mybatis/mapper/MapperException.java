/*
 * Unchecked exception for a missing or invalid entity-to-table mapping, thrown for example by
 * MapperHelper.getTable.
 */
package com.valtetra.common.mybatis.mapper;

/**
 * 实体与表的映射有误
 */
public class MapperException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MapperException(String message) {
		super(message);
	}
}
