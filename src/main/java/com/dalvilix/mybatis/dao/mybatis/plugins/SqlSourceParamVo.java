/*
 * Immutable pair of a SqlSource and the parameter object it is meant to run with; both are set
 * once, in the constructor, and only read after that.
 */
package com.dalvilix.mybatis.dao.mybatis.plugins;

import org.apache.ibatis.mapping.SqlSource;

/**
 * SqlSource及其执行时使用的参数对象
 */
public class SqlSourceParamVo {

    private final SqlSource sqlSource;

    private final Object param;

    public SqlSourceParamVo(SqlSource sqlSource, Object param) {
        this.sqlSource = sqlSource;
        this.param = param;
    }

    public SqlSource getSqlSource() {
        return sqlSource;
    }

    public Object getParam() {
        return param;
    }
}
