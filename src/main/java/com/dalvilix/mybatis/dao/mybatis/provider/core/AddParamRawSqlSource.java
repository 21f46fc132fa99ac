/*
 * Wraps a RawSqlSource built from the script, and on each getBoundSql call copies every entry of
 * the optional param map into the BoundSql's additional parameters.
 */
package com.dalvilix.mybatis.dao.mybatis.provider.core;

import java.util.Map;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.scripting.defaults.RawSqlSource;
import org.apache.ibatis.session.Configuration;
import org.springframework.lang.Nullable;

/**
 * 静态SQL的SqlSource，并将Provider生成的参数作为附加参数绑定到每个BoundSql
 */
public class AddParamRawSqlSource implements SqlSource {

    private final SqlSource sqlSource;

    @Nullable
    private final Map<String, Object> param;

    public AddParamRawSqlSource(Configuration configuration, String script, Class<?> parameterType, @Nullable Map<String, Object> param) {
        // RawSqlSource parses the #{} placeholders once, here at construction, not on each call.
        this.sqlSource = new RawSqlSource(configuration, script, parameterType);
        this.param = param;
    }

    @Override
    public BoundSql getBoundSql(Object parameterObject) {
        BoundSql boundSql = sqlSource.getBoundSql(parameterObject);
        if (param != null) {
            // When parameters are set, additional parameters are checked before the parameter
            // object, so a key here overrides a property with the same name.
            param.forEach(boundSql::setAdditionalParameter);
        }
        return boundSql;
    }
}
