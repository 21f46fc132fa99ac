/*
 * Signals a table type that the analysis cannot handle. Context throws it when the driver reports
 * a TABLE_TYPE other than TABLE, VIEW or SYNONYM. Each constructor puts a fixed prefix before the
 * message, and the constructors without a message fall back to a fixed unknown-type text.
 */
package com.dalvilix.base.util.generator.core.conf;

import com.dalvilix.base.util.generator.core.exception.GeneratorException;

public class UnknowTableTypeException extends GeneratorException {
	private static final long serialVersionUID = 3211666647968471462L;

	public UnknowTableTypeException() {
		super(" -> 子异常：未知的table类型。");
	}

	public UnknowTableTypeException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(" -> 子异常：" + message, cause, enableSuppression, writableStackTrace);
	}

	public UnknowTableTypeException(String message, Throwable cause) {
		super(" -> 子异常：" + message, cause);
	}

	public UnknowTableTypeException(String message) {
		super(" -> 子异常：" + message);
	}

	public UnknowTableTypeException(Throwable cause) {
		super(" -> 子异常：未知的table类型。", cause);
	}
}
