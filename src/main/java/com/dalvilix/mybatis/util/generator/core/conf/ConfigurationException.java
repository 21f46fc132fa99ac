package com.dalvilix.mybatis.util.generator.core.conf;

import com.dalvilix.mybatis.util.generator.core.exception.GeneratorException;

/**
 * 配置异常
 *
 */
public class ConfigurationException extends GeneratorException {

    /** 序列化ID */
    private static final long serialVersionUID = 3211666647968471462L;

    /**
     * 构造函数
     * 
     */
    public ConfigurationException() {
        // Every constructor adds the " -> 子异常：" prefix, so getMessage never returns the caller's
        // text on its own.
        super(EVERY_EXCEPTION_PREFIX + "配置信息有误。");
    }

    /**
     * 构造函数
     * 
     * @param message 错误信息
     * @param cause 子异常
     * @param enableSuppression 是否开启抑制
     * @param writableStackTrace 是否支持追踪堆栈信息
     */
    public ConfigurationException(String message, Throwable cause,
            boolean enableSuppression, boolean writableStackTrace) {
        // The suppression and writable-stack-trace flags are passed unchanged to
        // GeneratorException.
        super(EVERY_EXCEPTION_PREFIX + message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * 构造函数
     * 
     * @param message 错误信息
     * @param cause 子异常
     */
    public ConfigurationException(String message, Throwable cause) {
        super(EVERY_EXCEPTION_PREFIX + message, cause);
    }

    /**
     * 构造函数
     * 
     * @param message 错误信息
     */
    public ConfigurationException(String message) {
        super(EVERY_EXCEPTION_PREFIX + message);
    }

    /**
     * 构造函数
     * 
     * @param cause 子异常
     */
    public ConfigurationException(Throwable cause) {
        super(EVERY_EXCEPTION_PREFIX + "配置信息有误。", cause);
    }

}
