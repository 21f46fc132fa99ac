/*
 * Plain mutable holder for an entity's table mapping: the table name, parallel arrays of columns,
 * fields and placeholders, and the primary key column and field. It does no validation, so whoever
 * fills it must keep the arrays the same length and in the same order.
 */
package com.dalvilix.mybatis.dao.mybatis.provider;

/**
 * 实体类解析后的映射信息，各数组按下标一一对应
 */
public class PojoInfo {

    private String[] columNames;

    private String[] fieldNames;

    /**
     * 形如 #{fieldName} 的参数占位
     */
    private String[] dynamicParamFieldNames;

    private String tableName;

    private String pkColumnName;

    /**
     * ExtendMapperBuilderAssistant treats null here as meaning there is no primary key, and then
     * leaves inserts unchanged.
     */
    private String pkFieldName;

    /**
     * Set separately from the key names; nothing in this class keeps it in step with them.
     */
    private boolean hasPrimaryKey;

    public String[] getColumNames() {
        return columNames;
    }

    public void setColumNames(String[] columNames) {
        this.columNames = columNames;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public void setFieldNames(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    public String[] getDynamicParamFieldNames() {
        return dynamicParamFieldNames;
    }

    public void setDynamicParamFieldNames(String[] dynamicParamFieldNames) {
        this.dynamicParamFieldNames = dynamicParamFieldNames;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPkColumnName() {
        return pkColumnName;
    }

    public void setPkColumnName(String pkColumnName) {
        this.pkColumnName = pkColumnName;
    }

    public String getPkFieldName() {
        return pkFieldName;
    }

    public void setPkFieldName(String pkFieldName) {
        this.pkFieldName = pkFieldName;
    }

    public boolean isHasPrimaryKey() {
        return hasPrimaryKey;
    }

    public void setHasPrimaryKey(boolean hasPrimaryKey) {
        this.hasPrimaryKey = hasPrimaryKey;
    }
}
