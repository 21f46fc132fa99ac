/*
 * Unchecked exception for the generator in which every constructor puts a fixed marker prefix in
 * front of the message. The no-argument and cause-only forms carry just that prefix as their
 * message.
 */
package com.dalvilix.mybatis.util.generator.core.exception;

/**
 * 自动生成框架使用的异常类
 */
public class GeneratorException extends RuntimeException {

    private static final long serialVersionUID = -5901449230917011882L;

    private static final String EXCEPTION_MESSAGE_PREFIX = "【自动生成框架异常】";

    /**
     * Protected so that subclasses can place this separator before their own detail text to mark
     * it as a sub-exception.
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
