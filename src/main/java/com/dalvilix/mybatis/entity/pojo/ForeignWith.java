/*
 * Runtime-retained annotation for fields or methods that carries a required list of column names.
 */
package com.dalvilix.mybatis.entity.pojo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <li>描述: 外键关联注解</li>
 */
@Target(value = {ElementType.FIELD, ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
@SuppressWarnings("all")
public @interface ForeignWith {
	// Has no default value, so every use must name at least the array, though an empty one
	// compiles.
	String[] fkcolumn();
}
