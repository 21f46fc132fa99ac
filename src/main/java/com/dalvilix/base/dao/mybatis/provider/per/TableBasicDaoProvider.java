/*
 * Generates INSERT, UPDATE and DELETE statements for a mapper's table from a POJO's mapped fields.
 * Each method runs the matching ProviderInterceptorUtils hook, reads the PojoInfo column, field
 * and placeholder arrays, which line up by index, and builds the text with MyBatis's SQL builder.
 * Bean values are read through a MetaObject and gathered into a map for
 * ProviderPlusLanguageDriver.setParam, while conditions come from SqlParam objects through the
 * inherited setSqlParam. Insert variants either skip null properties or write every column.
 */
package com.dalvilix.base.dao.mybatis.provider.per;

import com.dalvilix.base.dao.mybatis.provider.MybatisDaoInfo;
import com.dalvilix.base.dao.mybatis.provider.PojoInfo;
import com.dalvilix.base.dao.mybatis.provider.core.ProviderPlusLanguageDriver;
import com.dalvilix.mybatis.config.MybatisConfig;
import com.dalvilix.sqlparam.BeanSqlParam;
import com.dalvilix.sqlparam.MybatisParamNameCacheGenerator;
import com.dalvilix.sqlparam.NameGenerator;
import com.dalvilix.sqlparam.SqlParam;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.builder.annotation.ProviderContext;
import org.apache.ibatis.jdbc.SQL;
import org.apache.ibatis.reflection.MetaObject;

/**
 * <p> 基础sql构造
 *
 */
public class TableBasicDaoProvider extends AbstractProvider {


    public static String save(Serializable vo, ProviderContext context) {
        // Interceptors run before the MetaObject reads vo, so values they set are included in the
        // insert.
        ProviderInterceptorUtils.doCreate(vo);
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        SQL sql = new SQL().INSERT_INTO(pojo.getTableName());
        MetaObject m = MybatisConfig.newMetaObject(vo);

        String[] cs = pojo.getColumNames();
        String[] fs = pojo.getFieldNames();
        String[] pfs = pojo.getDynamicParamFieldNames();

        Map<String, Object> param = new HashMap<>(cs.length);

        // Only non-null properties become columns; column x takes the placeholder pfs[x] and its
        // value is stored under the field name fs[x].
        for (int x = 0; x < cs.length; x++) {
            String f = fs[x];
            Object value = m.getValue(f);
            if (value != null) {
                String c = cs[x];
                sql.VALUES(c, pfs[x]);
                param.put(f, value);
            }
        }
        // Unlike the condition paths, setParam is called here even when the map is empty.
        ProviderPlusLanguageDriver.setParam(param);
        return sql.toString();
    }


    /**
     * Lists every column with its placeholder from getDynamicParamFieldNames and hands no map to
     * setParam.
     */
    public static String saveAllColumn(Serializable vo, ProviderContext context) {
        ProviderInterceptorUtils.doCreate(vo);
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        return new SQL().INSERT_INTO(pojo.getTableName())
                .INTO_COLUMNS(pojo.getColumNames())
                .INTO_VALUES(pojo.getDynamicParamFieldNames())
                .toString();
    }


    public static String saveBatch(@Param("vos") Collection<? extends Serializable> vos, ProviderContext context) {
        // Interceptors are notified for every element, nulls included, before the batch SQL is
        // built.
        ProviderInterceptorUtils.doCreate(vos);
        return saveBatchSqlHandle(vos, context, false);
    }


    public static String saveBatchAllColumn(@Param("vos") Collection<? extends Serializable> vos, ProviderContext context) {
        ProviderInterceptorUtils.doCreate(vos);
        return saveBatchSqlHandle(vos, context, true);
    }


    /**
     * SET receives only non-null properties of the wrapped POJO; the map is sized for those plus
     * the condition values.
     */
    public static String update(BeanSqlParam<? extends Serializable> param, ProviderContext context) {
        ProviderInterceptorUtils.doUpdate(param.getPojo());
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        SQL sql = new SQL().UPDATE(pojo.getTableName());


        MetaObject m = MybatisConfig.newMetaObject(param.getPojo());

        String[] cs = pojo.getColumNames();
        String[] fs = pojo.getFieldNames();

        Map<String, Object> p = new HashMap<>(cs.length + param.getParamSize());

        for (int x = 0; x < cs.length; x++) {

            String fieldName = fs[x];
            Object value = m.getValue(fieldName);
            if (value != null) {
                sql.SET(cs[x] + " = #{" + fieldName + "}");
                p.put(fieldName, value);
            }
        }
        // Conditions go after SET, and their values land in the same map p as the field values.
        setSqlParam(param, sql, p);

        ProviderPlusLanguageDriver.setParam(p);

        return sql.toString();
    }

    /**
     * 更新所有字段（为null也更新)
     */
    public static String updateAllColumn(BeanSqlParam<? extends Serializable> param, ProviderContext context) {
        // Each column is set, a null property binding null.
        ProviderInterceptorUtils.doUpdate(param.getPojo());
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        SQL sql = new SQL().UPDATE(pojo.getTableName());

        MetaObject m = MybatisConfig.newMetaObject(param.getPojo());

        String[] cs = pojo.getColumNames();
        String[] fs = pojo.getFieldNames();

        Map<String, Object> p = new HashMap<>(cs.length + param.getParamSize());

        for (int x = 0; x < cs.length; x++) {

            String fieldName = fs[x];

            sql.SET(cs[x] + " = #{" + fieldName + "}");
            p.put(fieldName, m.getValue(fieldName));
        }

        setSqlParam(param, sql, p);

        ProviderPlusLanguageDriver.setParam(p);
        return sql.toString();
    }


    public static String delete(SqlParam param, ProviderContext context) {
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        // Interceptors get the POJO class before the statement is built.
        ProviderInterceptorUtils.doDelete(mybatisDao.getPojoType());

        SQL sql = new SQL().DELETE_FROM(pojo.getTableName());


        Map<String, Object> map = setSqlParam(param, sql);


        // setSqlParam may return null, so both null and empty skip setParam.
        if (map != null && !map.isEmpty()) {
            ProviderPlusLanguageDriver.setParam(map);
        }
        return sql.toString();
    }


    /**
     * Builds one multi-row INSERT in which every row lists all columns; each value is stored under
     * a name from a single generator used for the whole batch and shared map.
     */
    private static String saveBatchSqlHandle(Collection<? extends Serializable> vos, ProviderContext context, boolean allColumn) {

        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        NameGenerator ng = new MybatisParamNameCacheGenerator();

        SQL sql = new SQL().INSERT_INTO(pojo.getTableName())
                .INTO_COLUMNS(pojo.getColumNames());
        // With no row to insert, an empty query result is inserted instead of a statement that
        // lacks its VALUES.
        if (vos.stream().allMatch(vo -> vo == null)) {
            // allMatch is also true for an empty collection, so an empty batch takes this form
            // too.
            return sql + " SELECT " + String.join(", ", pojo.getColumNames()) + " FROM " + pojo.getTableName() + " WHERE 1 = 0";
        }

        String[] fs = pojo.getFieldNames();
        // One values array is refilled for every row; INTO_VALUES is called before the next row
        // overwrites it.
        String[] values = new String[fs.length];

        Map<String, Object> param = new HashMap<>(vos.size() * fs.length);
        for (Serializable vo : vos) {
            // Null elements produce no row.
            if (vo == null) {
                continue;
            }
            MetaObject m = MybatisConfig.newMetaObject(vo);
            for (int x = 0; x < fs.length; x++) {
                Object value = m.getValue(fs[x]);

                // Example: with allColumn false and a row whose second of three fields is null,
                // the row becomes two generated placeholders around DEFAULT, and only two values
                // enter the map.
                if (allColumn || value != null) {
                    String name = ng.next();
                    values[x] = "#{" + name + "}";
                    param.put(name, value);
                } else {
                    values[x] = "DEFAULT";//不导入使用默认值
                }
            }
            sql.INTO_VALUES(values);
            // ADD_ROW starts the next VALUES row.
            sql.ADD_ROW();
        }
        ProviderPlusLanguageDriver.setParam(param);
        return sql.toString();
    }
}
