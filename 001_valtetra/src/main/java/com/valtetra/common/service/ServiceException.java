/*
 * Unchecked business-level exception; its constructors take a message, a cause, or both, so
 * callers need not declare it.
 */
package com.valtetra.common.service;

/**
 * 业务异常
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
