/*
 * Hands out parameter names from a per-instance counter. Names for the first 64 indexes are built
 * once at class load.
 */
package com.dalvilix.sqlparam;

import com.dalvilix.mybatis.dao.mybatis.provider.ProviderSQLUtils;

/**
 * 依次生成 !0、!1、!2 ... 形式的mybatis参数名，前64个名称取自缓存
 */
public class MybatisParamNameCacheGenerator implements NameGenerator {

    private static final String[] CACHE = new String[64];

    static {
        for (int x = 0; x < CACHE.length; x++) {
            CACHE[x] = ProviderSQLUtils.generatorParamName(x);
        }
    }

    private int index;

    @Override
    public String next() {
        // Each instance counts from 0 on its own, so a new generator starts the names over.
        int i = index++;
        return i < CACHE.length ? CACHE[i] : ProviderSQLUtils.generatorParamName(i);
    }
}
