/*
 * Generates SELECT statements for a mapper's table: all rows, rows filtered by a SqlParam or a
 * single Param, row counts, one chosen column, and column lists trimmed to the writable properties
 * of a result type. Conditions become WHERE clauses whose bound values are gathered into a map and
 * passed to ProviderPlusLanguageDriver.setParam only when non-empty. Trimmed column lists are
 * computed once per table and type and kept in a static concurrent cache shared by all callers.
 */
package com.dalvilix.base.dao.mybatis.provider.per;

import com.dalvilix.base.dao.mybatis.provider.MybatisDaoInfo;
import com.dalvilix.base.dao.mybatis.provider.PojoInfo;
import com.dalvilix.base.dao.mybatis.provider.core.ProviderPlusLanguageDriver;
import com.dalvilix.mybatis.config.MybatisConfig;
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
 * <p> 基础查询
 *
 */
public class ViewDaoProvider extends AbstractProvider {

    //缓存查询指定类型所需的列
    private static final Map<String, String[]> selectColumnsCache = new ConcurrentHashMap<>();


    /**
     * No WHERE clause: every mapped column of every row.
     */
    public static String findAll(ProviderContext context) {
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        return new SQL().SELECT(pojo.getColumNames())
                .FROM(pojo.getTableName())
                .toString();
    }


    public static String find(SqlParam param, ProviderContext context) {
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        SQL sql = new SQL().SELECT(pojo.getColumNames())
                .FROM(pojo.getTableName());


        // setSqlParam may return null, hence the null check before setParam.
        Map<String, Object> map = setSqlParam(param, sql);

        if (map != null && !map.isEmpty()) {
            ProviderPlusLanguageDriver.setParam(map);
        }

        return sql.toString();
    }


    public static String count(SqlParam param, ProviderContext context) {
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        // Same filtering as find, but selecting count(*) in place of the columns.
        SQL sql = new SQL().SELECT("count(*)")
                .FROM(pojo.getTableName());


        Map<String, Object> map = setSqlParam(param, sql);

        if (map != null && !map.isEmpty()) {
            ProviderPlusLanguageDriver.setParam(map);
        }

        return sql.toString();
    }


    public static String countSingleCondition(Param param, ProviderContext context) {
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        SQL sql = new SQL().SELECT("count(*)")
                .FROM(pojo.getTableName());

        // A null param gives an unfiltered count; a param whose getSql returns null adds no WHERE,
        // though its map is still checked.
        if (param != null) {
            Map<String, Object> map = new HashMap<>();

            String w = param.getSql(map, new MybatisParamNameCacheGenerator());
            if (w != null) {
                sql.WHERE(w);
            }

            if (!map.isEmpty()) {
                ProviderPlusLanguageDriver.setParam(map);
            }
        }

        return sql.toString();
    }

    /**
     * 根据返回类型限定需要查询的列，只查询指定类型<code>type</code>中setter存在的列，而忽略其他列
     *
     */
    public static String listByType(SqlParam param, Class<?> type, ProviderContext context) {

        // Columns come from getSQLByType, so only those the result type can receive are selected;
        // conditions apply as in find.
        SQL sql = getSQLByType(type, context);

        Map<String, Object> map = setSqlParam(param, sql);
        if (map != null && !map.isEmpty()) {
            ProviderPlusLanguageDriver.setParam(map);
        }
        return sql.toString();
    }

    /**
     * Same as listByType with a single Param; a null param leaves the query unfiltered.
     */
    public static String listByTypeCondition(Param param, Class<?> type, ProviderContext context) {

        SQL sql = getSQLByType(type, context);

        Map<String, Object> map = new HashMap<>();

        if (param != null) {
            String w = param.getSql(map, new MybatisParamNameCacheGenerator());
            if (w != null) {
                sql.WHERE(w);
            }

            if (!map.isEmpty()) {
                ProviderPlusLanguageDriver.setParam(map);
            }
        }
        return sql.toString();
    }

    /**
     * Table t with type a.B is cached under "t - a.B", so the same type used with another table
     * gets its own entry.
     */
    private static SQL getSQLByType(Class<?> type, ProviderContext context) {
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        // Computed once per table and result type; later calls reuse the cached array.
        String[] selectColumns = selectColumnsCache.computeIfAbsent(pojo.getTableName() + " - " + type.getName(), t -> getTypeSelectColumns(type, pojo));
        return new SQL().SELECT(selectColumns)
                .FROM(pojo.getTableName());
    }

    /**
     * Keeps column x when the type has a setter for field x, in column order; a type with no
     * matching setter yields an empty array.
     */
    private static String[] getTypeSelectColumns(Class<?> type, PojoInfo pojo) {
        MetaClass mc = MybatisConfig.getMetaClass(type);

        String[] cs = pojo.getColumNames();
        String[] fs = pojo.getFieldNames();

        List<String> list = new ArrayList<>();
        for (int x = 0; x < cs.length; x++) {
            if (mc.hasSetter(fs[x])) {
                list.add(cs[x]);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * 查询指定列到一个List中
     */
    public static String listOneColumn(SqlParam param, String column, ProviderContext context) {
        // The column text goes into SELECT exactly as passed, not checked against the mapped
        // columns.
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        SQL sql = new SQL().SELECT(column)
                .FROM(pojo.getTableName());


        Map<String, Object> map = setSqlParam(param, sql);

        if (map != null && !map.isEmpty()) {
            ProviderPlusLanguageDriver.setParam(map);
        }

        return sql.toString();
    }

}
