package com.dalvilix.base.entity.pojo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库外键关联注解，用于指定此类型字段是与某表的外键联接，在生成sql时可根据需求选择是否生成对应关联查询语句.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD,ElementType.METHOD})
public @interface ForeignWith {

    /**
     * 外键表关联字段
     */
    String[] fkcolumn();
}
