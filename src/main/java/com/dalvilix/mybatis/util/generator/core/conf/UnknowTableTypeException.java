package com.dalvilix.mybatis.util.generator.core.conf;

import com.dalvilix.mybatis.util.generator.core.exception.GeneratorException;

/**
 * 未知的表类型
 *
 */
public class UnknowTableTypeException extends GeneratorException {

    /** 序列化ID */
    private static final long serialVersionUID = 3211666647968471462L;

    /**
     * 构造函数
     * 
     */
    public UnknowTableTypeException() {
        // Every constructor adds the " -> 子异常：" prefix to the message. Context.analysisTables
        // throws this for a table type other than TABLE, VIEW or SYNONYM, which stops the whole
        // run.
        super(EVERY_EXCEPTION_PREFIX + "未知的table类型。");
    }

    /**
     * 构造函数
     * 
     * @param message 错误信息
     * @param cause 子异常
     * @param enableSuppression 是否开启抑制
     * @param writableStackTrace 是否支持追踪堆栈信息
     */
    public UnknowTableTypeException(String message, Throwable cause,
            boolean enableSuppression, boolean writableStackTrace) {
        super(EVERY_EXCEPTION_PREFIX + message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * 构造函数
     * 
     * @param message 错误信息
     * @param cause 子异常
     */
    public UnknowTableTypeException(String message, Throwable cause) {
        super(EVERY_EXCEPTION_PREFIX + message, cause);
    }

    /**
     * 构造函数
     * 
     * @param message 错误信息
     */
    public UnknowTableTypeException(String message) {
        super(EVERY_EXCEPTION_PREFIX + message);
    }

    /**
     * 构造函数
     * 
     * @param cause 子异常
     */
    public UnknowTableTypeException(Throwable cause) {
        super(EVERY_EXCEPTION_PREFIX + "未知的table类型。", cause);
    }

}
