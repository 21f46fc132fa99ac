/*
 * Signals configuration errors. Every constructor puts a fixed prefix before the message, and the
 * constructors without a message use a fixed configuration-error text. Context throws it when the
 * driver cannot be loaded or the connection fails.
 */
package com.dalvilix.base.util.generator.core.conf;

import com.dalvilix.base.util.generator.core.exception.GeneratorException;

public class ConfigurationException extends GeneratorException {
	private static final long serialVersionUID = 3211666647968471462L;

	public ConfigurationException() {
		super(" -> 子异常：配置信息有误。");
	}

	public ConfigurationException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(" -> 子异常：" + message, cause, enableSuppression, writableStackTrace);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(" -> 子异常：" + message, cause);
	}

	public ConfigurationException(String message) {
		super(" -> 子异常：" + message);
	}

	public ConfigurationException(Throwable cause) {
		super(" -> 子异常：配置信息有误。", cause);
	}
}
