/*
 * Generates insert, update and delete SQL for a single table from PojoInfo metadata and
 * caller-supplied objects. Inserts and updates run the save or update interceptor on each object
 * before a MetaObject reads its properties, then bind the values in a map passed to
 * ProviderPlusLanguageDriver.setParam. Update and delete hand their condition object to the
 * inherited setSqlParam, and the batch inserts share saveBatchSqlHandle, whose flag chooses
 * whether null properties are bound or replaced by DEFAULT.
 */
package com.dalvilix.mybatis.dao.mybatis.provider.per;

import com.dalvilix.mybatis.config.MybatisConfig;
import com.dalvilix.mybatis.dao.mybatis.provider.MybatisDaoInfo;
import com.dalvilix.mybatis.dao.mybatis.provider.PojoInfo;
import com.dalvilix.mybatis.dao.mybatis.provider.core.ProviderPlusLanguageDriver;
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
 * 基础DAO - SQL生成
 */
public class TableBasicDaoProvider extends AbstractProvider{


    /**
     * 处理 save 方法的 SQL生成。
     */
    public static String save(Serializable vo, ProviderContext ctx){
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        SQL sql = new SQL().INSERT_INTO(pojo.getTableName());

        // Interception happens before any property is read, so values it sets are included in the
        // insert.
        interceptSave(mybatisDao.getPojoType(), vo);
        MetaObject m = MybatisConfig.newMetaObject(vo);
        String[] cs = pojo.getColumNames();
        String[] fs = pojo.getFieldNames();
        String[] pfs = pojo.getDynamicParamFieldNames();
        Map<String, Object> param = new HashMap<>(cs.length);

        // Column, field and dynamic-parameter arrays are indexed together; pfs[x] supplies the
        // value expression for column cs[x]. A column left out of the INSERT takes the table
        // default. Example: columns id,name with id=null and name="a" give a single VALUES pair
        // for name and the map {name=a}.
        for(int x = 0;x < cs.length;x++){
            String f = fs[x];
            Object value = m.getValue(f);
            /*
            只添加不为null的属性。
             */
            if(value != null){
                sql.VALUES(cs[x], pfs[x]);
                param.put(f, value);
            }
        }

        ProviderPlusLanguageDriver.setParam(param);
        return sql.toString();
    }

    /**
     * 处理 saveAllColumn 方法的 SQL生成。
     */
    public static String saveAllColumn(Serializable vo, ProviderContext ctx){
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        // Unlike save, no parameter map is registered, and every column receives its expression
        // from getDynamicParamFieldNames whether or not its value is null.
        interceptSave(mybatisDao.getPojoType(), vo);
        return new SQL().INSERT_INTO(pojo.getTableName())
                .INTO_COLUMNS(pojo.getColumNames())
                .INTO_VALUES(pojo.getDynamicParamFieldNames())
                .toString();
    }

    /**
     * 处理 saveBatch 方法的 SQL生成。
     */
    public static String saveBatch(@Param("vos") Collection<? extends Serializable> vos
            , ProviderContext ctx){

        return saveBatchSqlHandle(vos, ctx, false);
    }

    /**
     * 处理 saveBatchAllColumn 方法的 SQL生成。
     */
    public static String saveBatchAllColumn(@Param("vos")Collection<? extends Serializable> vos
            , ProviderContext ctx){

        return saveBatchSqlHandle(vos, ctx, true);
    }

    /**
     * 处理 update 方法的 SQL生成。
     */
    public static String update(BeanSqlParam<? extends Serializable> param, ProviderContext ctx){

        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        SQL sql = new SQL().UPDATE(pojo.getTableName());
        interceptUpdate(mybatisDao.getPojoType(), param.getPojo());
        MetaObject m = MybatisConfig.newMetaObject(param.getPojo());
        String[] cs = pojo.getColumNames();
        String[] fs = pojo.getFieldNames();
        // Sized for the SET values plus whatever setSqlParam adds to the same map.
        Map<String, Object> p = new HashMap<>(cs.length + param.getParamSize());

        for(int x = 0;x < cs.length;x++){
            String fieldName = fs[x];
            Object value = m.getValue(fieldName);
            /*
            只更新不为null的属性。
             */
            if(value != null){
                sql.SET(cs[x] + " = #{" + fieldName + "}");
                p.put(fieldName, value);
            }
        }

        // setSqlParam is given the same SQL and the map already holding the SET values, before
        // that map is registered.
        setSqlParam(param, sql, p);
        ProviderPlusLanguageDriver.setParam(p);
        return sql.toString();
    }

    /**
     * 处理 updateAllColumn 方法的 SQL生成。
     */
    public static String updateAllColumn(BeanSqlParam<? extends Serializable> param
            , ProviderContext ctx){

        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        SQL sql = new SQL().UPDATE(pojo.getTableName());
        interceptUpdate(mybatisDao.getPojoType(), param.getPojo());
        MetaObject m = MybatisConfig.newMetaObject(param.getPojo());
        String[] cs = pojo.getColumNames();
        String[] fs = pojo.getFieldNames();
        Map<String, Object> p = new HashMap<>(cs.length + param.getParamSize());

        for(int x = 0;x < cs.length;x++){
            String fieldName = fs[x];
            if(cs[x].equals(pojo.getPkColumnName())){
                continue;//主键由数据库自动设置，不更新
            }
            // Every non-key column is written, so a null property sets its column to NULL.
            sql.SET(cs[x] + " = #{" + fieldName + "}");
            p.put(fieldName, m.getValue(fieldName));
        }

        setSqlParam(param, sql, p);
        ProviderPlusLanguageDriver.setParam(p);
        return sql.toString();
    }

    /**
     * 处理 delete 方法的 SQL生成。
     */
    public static String delete(SqlParam param, ProviderContext ctx){
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        SQL sql = new SQL().DELETE_FROM(pojo.getTableName());

        // setSqlParam may return null or an empty map; only a non-empty one is registered.
        Map<String, Object> map = setSqlParam(param, sql);
        if(map != null && !map.isEmpty()) {
            ProviderPlusLanguageDriver.setParam(map);
        }

        return sql.toString();
    }

    /**
     * allColumn true binds null values; false writes DEFAULT in their place. Example: columns a,b
     * and rows {a=1,b=null},{a=2,b=3} with allColumn false give two rows, one placeholder plus
     * DEFAULT and then two placeholders, each with its own generated name, and a map of three
     * values.
     */
    private static String saveBatchSqlHandle(Collection<? extends Serializable> vos
            , ProviderContext ctx, boolean allColumn){

        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        NameGenerator ng = new MybatisParamNameCacheGenerator();
        SQL sql = new SQL().INSERT_INTO(pojo.getTableName()).INTO_COLUMNS(pojo.getColumNames());
        // 没有可插入的行时，插入一个空的查询结果，而不是缺少VALUES的语句
        if(vos.stream().allMatch(vo -> vo == null)){
            return sql + " SELECT " + String.join(", ", pojo.getColumNames()) + " FROM " + pojo.getTableName() + " WHERE 1 = 0";
        }
        String[] fs = pojo.getFieldNames();
        // One values array serves every row; the inner loop rewrites all of its slots, so nothing
        // from an earlier row remains.
        String[] values = new String[fs.length];
        Map<String, Object> param = new HashMap<>(vos.size() * fs.length);

        for(Serializable vo : vos){
            /*
            如果vo对象是null，直接跳过不处理
             */
            if(vo == null){
                continue;
            }
            // Null rows are skipped before this point, so the interceptor never receives null.
            interceptSave(mybatisDao.getPojoType(), vo);
            MetaObject m = MybatisConfig.newMetaObject(vo);
            for(int x = 0;x < fs.length;x++){
                Object value = m.getValue(fs[x]);

                /*
                如果allColumn == false，意味着为null的属性会跳过赋值操作，使用数据表的默认值（DEFAULT）。
                 */
                if(allColumn || value != null) {
                    String name = ng.next(); //构建持久化参数的名称，填入 #{ } 中。
                    values[x] = "#{" + name + "}";
                    param.put(name, value);
                } else {
                    values[x] = "DEFAULT";
                }
            }
            // ADD_ROW closes the current row so the next INTO_VALUES starts a new one.
            sql.INTO_VALUES(values).ADD_ROW();
        }

        ProviderPlusLanguageDriver.setParam(param);
        return sql.toString();
    }
}
