/*
 * Generator exception for a JDBC type code that has no Java mapping. Each constructor puts the
 * inherited separator before its detail, so the final message is the parent prefix, then the
 * separator, then the detail. The no-argument and cause-only forms supply a default detail text.
 */
package com.dalvilix.mybatis.util.generator.core.type;

import com.dalvilix.mybatis.util.generator.core.exception.GeneratorException;

/**
 * 未知的JDBC类型异常
 */
public class UnknowJdbcTypeException extends GeneratorException {

    private static final long serialVersionUID = 3211666647968471462L;

    public UnknowJdbcTypeException() {
        super(EVERY_EXCEPTION_PREFIX + "未知的JDBC类型。");
    }

    public UnknowJdbcTypeException(String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace) {
        super(EVERY_EXCEPTION_PREFIX + message, cause, enableSuppression, writableStackTrace);
    }

    public UnknowJdbcTypeException(String message, Throwable cause) {
        super(EVERY_EXCEPTION_PREFIX + message, cause);
    }

    public UnknowJdbcTypeException(String message) {
        super(EVERY_EXCEPTION_PREFIX + message);
    }

    public UnknowJdbcTypeException(Throwable cause) {
        super(EVERY_EXCEPTION_PREFIX + "未知的JDBC类型。", cause);
    }

}
