/*
 * Shared base for MyBatis SQL providers: it resolves DAO info from the provider context, runs the
 * registered save and update interceptors, and adds SqlParam conditions to a SQL builder. The
 * interceptor lists are static, so the last setInterceptors call applies to every provider.
 */
package com.dalvilix.mybatis.dao.mybatis.provider.per;

import com.dalvilix.mybatis.dao.DaoSaveInterceptor;
import com.dalvilix.mybatis.dao.DaoUpdateInterceptor;
import com.dalvilix.mybatis.dao.mybatis.provider.MybatisDaoInfo;
import com.dalvilix.mybatis.dao.mybatis.provider.ProviderUtils;
import com.dalvilix.sqlparam.MybatisParamNameCacheGenerator;
import com.dalvilix.sqlparam.SqlParam;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.builder.annotation.ProviderContext;
import org.apache.ibatis.builder.annotation.ProviderMethodResolver;
import org.apache.ibatis.jdbc.SQL;
import org.springframework.lang.Nullable;

/**
 * SQL生成的公共方法；按DAO方法名解析同名的SQL生成方法
 */
public abstract class AbstractProvider implements ProviderMethodResolver {

    /**
     * Empty until setInterceptors runs, so before then interception does nothing.
     */
    private static List<DaoSaveInterceptor> saveInterceptors = Collections.emptyList();

    private static List<DaoUpdateInterceptor> updateInterceptors = Collections.emptyList();

    /**
     * 设置DAO的添加与更新拦截器，由MybatisConfig在创建SqlSessionFactory时调用
     */
    public static void setInterceptors(List<DaoSaveInterceptor> saves, List<DaoUpdateInterceptor> updates) {
        // The lists must not be null, since the loops below iterate them directly.
        saveInterceptors = saves;
        updateInterceptors = updates;
    }

    protected static void interceptSave(Class<?> pojoType, Object obj) {
        // Every interceptor is asked, in list order, and is applied only if it accepts the entity
        // type.
        for (DaoSaveInterceptor i : saveInterceptors) {
            if (i.canInterceptSave(pojoType)) {
                i.interceptSave(pojoType, obj);
            }
        }
    }

    protected static void interceptUpdate(Class<?> pojoType, Object obj) {
        for (DaoUpdateInterceptor i : updateInterceptors) {
            if (i.canInterceptUpdate(pojoType)) {
                i.interceptUpdate(pojoType, obj);
            }
        }
    }

    protected static MybatisDaoInfo getMybatisDaoInfo(ProviderContext ctx) {
        return ProviderUtils.getMybatisDaoInfo(ctx.getMapperType());
    }

    /**
     * 将条件加入WHERE，参数放入返回的map中；param为null时不加条件
     */
    protected static Map<String, Object> setSqlParam(@Nullable SqlParam param, SQL sql) {
        Map<String, Object> map = new HashMap<>();
        setSqlParam(param, sql, map);
        return map;
    }

    protected static void setSqlParam(@Nullable SqlParam param, SQL sql, Map<String, Object> map) {
        // The map collects the values the generated condition refers to; if param is null or
        // getSql returns null, no WHERE is added.
        String w = param == null ? null : param.getSql(map, new MybatisParamNameCacheGenerator());
        if (w != null) {
            sql.WHERE(w);
        }
    }
}
