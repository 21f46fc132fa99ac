/*
 * Carries extra SQL parameters from calling code to the next SqlSource created on the same thread.
 * Callers fill a thread-local map through setParam or addParam. createSqlSource takes that map,
 * clears it, resolves configuration variables in the script and wraps everything in an
 * AddParamRawSqlSource.
 */
package com.dalvilix.mybatis.dao.mybatis.provider.core;

import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.parsing.PropertyParser;
import org.apache.ibatis.scripting.xmltags.XMLLanguageDriver;
import org.apache.ibatis.session.Configuration;

public class ProviderPlusLanguageDriver extends XMLLanguageDriver {

    //当前线程中待附加到下一个SqlSource的参数
    private final static ThreadLocal<Map<String, Object>> PROVIDER_PARAM =
            new ThreadLocal<>();

    /**
     * Stores the given map object itself, replacing whatever map was pending.
     */
    public static void setParam(Map<String, Object> param) {
        PROVIDER_PARAM.set(param);
    }

    public static void addParam(String key, Object value) {
        Map<String, Object> map = PROVIDER_PARAM.get();
        // Created on first use, so parameters can be added one at a time without calling setParam
        // first.
        if(map == null) {
            map = new HashMap<>();
            PROVIDER_PARAM.set(map);
        }
        map.put(key, value);
    }

    public final static void clearParam() {
        PROVIDER_PARAM.remove();
    }

    @Override
    public SqlSource createSqlSource(Configuration configuration, String script, Class<?> parameterType) {
        Map<String, Object> map = PROVIDER_PARAM.get();
        // Cleared before the SqlSource is built, so the parameters attach to this one SqlSource
        // only; map is null if nothing was set on this thread.
        clearParam();
        // Only ${} configuration variables are replaced here. The parent's createSqlSource is not
        // called; the script goes straight into AddParamRawSqlSource.
        script = PropertyParser.parse(script, configuration.getVariables());
        return new AddParamRawSqlSource(configuration, script, parameterType, map);
    }
}
