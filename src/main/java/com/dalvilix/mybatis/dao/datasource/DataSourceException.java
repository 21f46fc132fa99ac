/*
 * Unchecked exception that carries only a message, raised when a data source switch fails.
 */
package com.dalvilix.mybatis.dao.datasource;

import org.springframework.core.NestedRuntimeException;

/**
 * 数据源切换异常
 */
public class DataSourceException extends NestedRuntimeException {

	private static final long serialVersionUID = 7216394178035512045L;

	public DataSourceException(String msg) {
		super(msg);
	}
}
