/*
 * Base unchecked exception of the generator framework: every constructor prepends a fixed marker
 * prefix to the message, or uses the prefix alone when no message is given, so every message
 * raised through it starts with the same recognisable text.
 */
package com.dalvilix.base.util.generator.core.exception;

/**
 * 自动生成框架异常
 * 
 */
public class GeneratorException extends RuntimeException {
	
	private static final long serialVersionUID = -5901449230917011882L;

	private static final String EXCEPTION_MESSAGE_PREFIX = "【自动生成框架异常】";
	
	/**
	 * Separator that subclasses put before their own detail text, so their messages read as
	 * framework prefix, this marker, then the detail.
	 */
	protected static final String EVERY_EXCEPTION_PREFIX = " -> 子异常：";

	public GeneratorException() {
		super(EXCEPTION_MESSAGE_PREFIX);
	}

	public GeneratorException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(EXCEPTION_MESSAGE_PREFIX + message, cause, enableSuppression, writableStackTrace);
	}

	public GeneratorException(String message, Throwable cause) {
		super(EXCEPTION_MESSAGE_PREFIX + message, cause);
	}

	public GeneratorException(String message) {
		super(EXCEPTION_MESSAGE_PREFIX + message);
	}

	public GeneratorException(Throwable cause) {
		super(EXCEPTION_MESSAGE_PREFIX, cause);
	}

}
