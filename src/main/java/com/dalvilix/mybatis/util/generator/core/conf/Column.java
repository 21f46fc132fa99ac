/*
 * Holds the metadata of one database column, with Lombok generating the getters and setters.
 * getFormatColumnName turns the column name into a Java property name through JavaBeansUtil.
 */
package com.dalvilix.mybatis.util.generator.core.conf;

import com.dalvilix.mybatis.util.generator.core.util.JavaBeansUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据列的元信息
 */
@Getter
@Setter
public class Column {

    private String catalog;
    private String schema;
    private String tableName;
    private String columnName;
    /** 数据库中的类型名称 */
    private String dataTypeName;
    private int columnSize;
    private int decimalDigits;
    private boolean nullable;
    private String columnComment;
    private boolean autoincrement;
    private boolean primaryKey;
    /** 对应的Java类型 */
    private Class<?> javaType;
    /** 引用此列的外键列（catalog.schema.tableName.columnName） */
    private final List<String> foreignRelevance = new ArrayList<>();

    /**
     * @return 列名对应的Java属性名，如 user_name -> userName
     */
    public String getFormatColumnName() {
        // For example, USER_NAME and user_name both give userName, because an all-uppercase name
        // is lowercased first.
        return JavaBeansUtil.getCamelCaseString(columnName, false);
    }
}
