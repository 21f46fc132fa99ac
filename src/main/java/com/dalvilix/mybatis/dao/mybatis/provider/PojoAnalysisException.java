/*
 * Unchecked exception with only a message, raised when analysis of an entity class or DAO
 * interface fails.
 */
package com.dalvilix.mybatis.dao.mybatis.provider;

import org.springframework.core.NestedRuntimeException;

/**
 * 实体类或DAO接口解析异常
 */
public class PojoAnalysisException extends NestedRuntimeException {

	private static final long serialVersionUID = 3861458214703413872L;

	public PojoAnalysisException(String msg) {
		super(msg);
	}
}
