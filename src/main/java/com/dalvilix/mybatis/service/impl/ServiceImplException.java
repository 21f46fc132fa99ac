/*
 * Unchecked exception with only a message, for failures while a service implementation
 * initialises.
 */
package com.dalvilix.mybatis.service.impl;

import org.springframework.core.NestedRuntimeException;

/**
 * 业务层实现类初始化异常
 */
public class ServiceImplException extends NestedRuntimeException {

	private static final long serialVersionUID = 5530932419370245212L;

	public ServiceImplException(String msg) {
		super(msg);
	}
}
