/*
 * Extends the condition model with an entity object, bounded to Serializable, carried alongside
 * the conditions.
 */
package com.dalvilix.sqlparam;

import java.io.Serializable;

/**
 * 更新条件：带有要写入的实体
 */
public class BeanSqlParam<T extends Serializable> extends SqlParam {

    private final T pojo;

    public BeanSqlParam(T pojo) {
        this.pojo = pojo;
    }

    public T getPojo() {
        return pojo;
    }
}
