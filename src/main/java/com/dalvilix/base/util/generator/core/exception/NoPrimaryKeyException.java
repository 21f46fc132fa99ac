/*
 * Generator exception subtype whose constructors mirror those of GeneratorException; each prepends
 * its own copy of the framework prefix before handing the message up, and GeneratorException then
 * prepends its prefix again in front of that.
 */
package com.dalvilix.base.util.generator.core.exception;

/**
 * 自动生成框架异常
 * 
 */
public class NoPrimaryKeyException extends GeneratorException {
	
	private static final long serialVersionUID = -5901449230917011882L;

	private static final String EXCEPTION_MESSAGE_PREFIX = "【自动生成框架异常】";
	
	protected static final String EVERY_EXCEPTION_PREFIX = " -> 子异常：";

	public NoPrimaryKeyException() {
		super(EXCEPTION_MESSAGE_PREFIX);
	}

	public NoPrimaryKeyException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(EXCEPTION_MESSAGE_PREFIX + message, cause, enableSuppression, writableStackTrace);
	}

	public NoPrimaryKeyException(String message, Throwable cause) {
		super(EXCEPTION_MESSAGE_PREFIX + message, cause);
	}

	public NoPrimaryKeyException(String message) {
		super(EXCEPTION_MESSAGE_PREFIX + message);
	}

	public NoPrimaryKeyException(Throwable cause) {
		super(EXCEPTION_MESSAGE_PREFIX, cause);
	}

}
