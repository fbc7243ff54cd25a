/*
 * Unchecked exception for a data source name that cannot be resolved; it carries only a message.
 */
package com.valtetra.common.datasource;

/**
 * 找不到指定名称的数据源
 */
public class NotFoundDataSourceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotFoundDataSourceException(String message) {
		super(message);
	}
}
