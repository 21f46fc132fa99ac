/*
 * Mutable holder for what was resolved about a DAO interface: whether it is read-only, its entity
 * type, that entity's mapping info and its primary key type. All fields start at the Java defaults
 * (false and null) until the setters fill them.
 */
package com.dalvilix.mybatis.dao.mybatis.provider;

import java.io.Serializable;

/**
 * MybatisDAO接口解析后的信息
 */
public class MybatisDaoInfo {

    /**
     * 没有实现ITableBasicDAO的DAO为只读
     */
    private boolean readOnly;

    /**
     * Null until set; ExtendMapperBuilderAssistant calls methods on it without a null check.
     */
    private PojoInfo pojoInfo;

    private Class<? extends Serializable> pojoType;

    /**
     * 只有IPrimaryDAO的子接口才有主键类型
     */
    private Class<? extends Serializable> primaryKeyType;

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public PojoInfo getPojoInfo() {
        return pojoInfo;
    }

    public void setPojoInfo(PojoInfo pojoInfo) {
        this.pojoInfo = pojoInfo;
    }

    public Class<? extends Serializable> getPojoType() {
        return pojoType;
    }

    public void setPojoType(Class<? extends Serializable> pojoType) {
        this.pojoType = pojoType;
    }

    public Class<? extends Serializable> getPrimaryKeyType() {
        return primaryKeyType;
    }

    public void setPrimaryKeyType(Class<? extends Serializable> primaryKeyType) {
        this.primaryKeyType = primaryKeyType;
    }
}
