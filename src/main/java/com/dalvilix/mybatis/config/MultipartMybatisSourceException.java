/*
 * Unchecked exception that carries a message and an optional cause; because it is a
 * NestedRuntimeException, callers need no throws clause.
 */
package com.dalvilix.mybatis.config;

import org.springframework.core.NestedRuntimeException;

/**
 * 数据库配置异常
 */
class MultipartMybatisSourceException extends NestedRuntimeException {

	private static final long serialVersionUID = -4588228396806402597L;

	public MultipartMybatisSourceException(String msg) {
		super(msg);
	}

	public MultipartMybatisSourceException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
