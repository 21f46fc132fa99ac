/*
 * Generates read-only SELECT statements over one table: all rows, rows filtered by a SqlParam or a
 * single Param, row counts, one chosen column, and column lists trimmed to what a given result
 * type can receive. Condition values produced while building the WHERE clause are passed to
 * ProviderPlusLanguageDriver.setParam only when there are any. The listByType methods go through
 * getSQLByType, which caches the column list for each table and type pair in a shared map.
 */
package com.dalvilix.mybatis.dao.mybatis.provider.per;

import com.dalvilix.mybatis.config.MybatisConfig;
import com.dalvilix.mybatis.dao.mybatis.provider.MybatisDaoInfo;
import com.dalvilix.mybatis.dao.mybatis.provider.PojoInfo;
import com.dalvilix.mybatis.dao.mybatis.provider.core.ProviderPlusLanguageDriver;
import com.dalvilix.sqlparam.MybatisParamNameCacheGenerator;
import com.dalvilix.sqlparam.Param;
import com.dalvilix.sqlparam.SqlParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.builder.annotation.ProviderContext;
import org.apache.ibatis.jdbc.SQL;
import org.apache.ibatis.reflection.MetaClass;

/**
 * 只读查询 - SQL生成
 */
public class ViewDaoProvider extends AbstractProvider{

    /**
     * Keyed by table name, " - " and result type name; entries are only added through
     * computeIfAbsent and never removed, so each pair is computed once and then reused by all
     * later calls.
     */
    private static final Map<String, String[]> selectColumnsCache = new ConcurrentHashMap<>();

    /**
     * 处理 findAll 方法的 SQL生成。
     */
    public static String findAll(ProviderContext ctx){
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        return new SQL()
                .SELECT(pojo.getColumNames())
                .FROM(pojo.getTableName())
                .toString();
    }

    /**
     * 处理 find 方法的 SQL生成。
     */
    public static String find(SqlParam param, ProviderContext ctx){
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        SQL sql = new SQL()
                .SELECT(pojo.getColumNames())
                .FROM(pojo.getTableName());

        // setSqlParam may return null or an empty map; the map is registered only when it holds
        // values.
        Map<String, Object> map = setSqlParam(param, sql);
        if(map != null && !map.isEmpty()) {
            ProviderPlusLanguageDriver.setParam(map);
        }

        // The ordering comes from param itself, so a null param produces no ORDER BY.
        if(param != null && param.getOrderBy() != null){
            sql.ORDER_BY(param.getOrderBy());
        }
        return sql.toString();
    }

    /**
     * 处理 count 方法的 SQL生成。
     */
    public static String count(SqlParam param, ProviderContext ctx){
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        SQL sql = new SQL()
                .SELECT("count(*)")
                .FROM(pojo.getTableName());

        Map<String, Object> map = setSqlParam(param, sql);
        if(map != null && !map.isEmpty()) {
            ProviderPlusLanguageDriver.setParam(map);
        }

        return sql.toString();
    }

    /**
     * Counts with one Param condition instead of a full SqlParam.
     */
    public static String countSingleCondition(Param param, ProviderContext ctx){
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        SQL sql = new SQL()
                .SELECT("count(*)")
                .FROM(pojo.getTableName());

        // A null condition counts every row, and a condition that returns no SQL adds no WHERE.
        if(param != null){
            Map<String, Object> map = new HashMap<>();
            String w = param.getSql(map, new MybatisParamNameCacheGenerator());
            if(w != null) {
                sql.WHERE(w);
            }
            if(!map.isEmpty()){
                ProviderPlusLanguageDriver.setParam(map);
            }
        }

        return sql.toString();
    }

    /**
     * 处理 listByType 方法的 SQL生成。
     */
    public static String listByType(SqlParam param, @org.apache.ibatis.annotations.Param("showEntity") Class<?> type, ProviderContext ctx){

        // The column list depends on type rather than on every column of the DAO's POJO.
        SQL sql = getSQLByType(type, ctx);
        Map<String, Object> map = setSqlParam(param, sql);
        if(map != null && !map.isEmpty()) {
            ProviderPlusLanguageDriver.setParam(map);
        }

        if(param != null && param.getOrderBy() != null){
            sql.ORDER_BY(param.getOrderBy());
        }
        return sql.toString();
    }

    /**
     * 处理 listByTypeCondition 方法的 SQL生成。
     */
    public static String listByTypeCondition(Param param, @org.apache.ibatis.annotations.Param("showEntity") Class<?> type
            , ProviderContext ctx){

        // Same column selection as listByType, with a single condition and no ordering.
        SQL sql = getSQLByType(type, ctx);
        Map<String, Object> map = new HashMap<>();
        if(param != null){
            String w = param.getSql(map, new MybatisParamNameCacheGenerator());
            if(w != null) {
                sql.WHERE(w);
            }
            if(!map.isEmpty()) {
                ProviderPlusLanguageDriver.setParam(map);
            }
        }
        return sql.toString();
    }

    private static SQL getSQLByType(Class<?> type, ProviderContext ctx){
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        /*
        这里主要是处理select部分，从缓存中获取，提高效率。
         */
        String[] selectColumns = selectColumnsCache.computeIfAbsent(pojo.getTableName() + " - " + type.getName()
                , t -> getTypeSelectColumns(type, pojo));

        return new SQL()
                .SELECT(selectColumns)
                .FROM(pojo.getTableName());
    }

    /**
     * Keeps column x only if type has a setter for field x, so every selected column can be mapped
     * onto type. Example: POJO fields id,name,age with a type that has setters for id and name
     * yield the columns of id and name.
     */
    private static String[] getTypeSelectColumns(Class<?> type, PojoInfo pojo){
        MetaClass mc = MybatisConfig.getMetaClass(type);
        String[] cs = pojo.getColumNames();
        String[] fs = pojo.getFieldNames();
        List<String> list = new ArrayList<>();
        for(int x = 0;x < cs.length;x++){
            if(mc.hasSetter(fs[x])){
                list.add(cs[x]);
            }
        }

        return list.toArray(new String[list.size()]);
    }

    /**
     * 处理 listOneColumn 方法的 SQL生成。
     */
    public static String listOneColumn(SqlParam param, String column, ProviderContext ctx){
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        // column goes into the SELECT list as given instead of being looked up in PojoInfo;
        // conditions and ordering are handled as in find.
        SQL sql = new SQL()
                .SELECT(column)
                .FROM(pojo.getTableName());

        Map<String, Object> map = setSqlParam(param, sql);
        if(map != null && !map.isEmpty()) {
            ProviderPlusLanguageDriver.setParam(map);
        }

        if(param != null && param.getOrderBy() != null){
            sql.ORDER_BY(param.getOrderBy());
        }
        return sql.toString();
    }
}
