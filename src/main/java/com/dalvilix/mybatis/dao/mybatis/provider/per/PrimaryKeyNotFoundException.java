/*
 * Unchecked exception with only a message, thrown by operations that need a primary key and find
 * none.
 */
package com.dalvilix.mybatis.dao.mybatis.provider.per;

import org.springframework.core.NestedRuntimeException;

/**
 * 需要主键的操作没有找到主键（实体未指定@Id，或没有主键值）
 */
public class PrimaryKeyNotFoundException extends NestedRuntimeException {

	private static final long serialVersionUID = -2937761287514622306L;

	public PrimaryKeyNotFoundException(String msg) {
		super(msg);
	}
}
