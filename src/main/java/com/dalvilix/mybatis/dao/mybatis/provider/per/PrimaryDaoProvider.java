/*
 * Builds MyBatis provider SQL for single-table operations keyed on the primary key: select, delete
 * and update by one id or by a collection of ids, optionally narrowed by one or two extra Param
 * conditions. Every public method first calls the local getMybatisDaoInfo, which rejects a POJO
 * without a primary key column, then reads table, column and key names from PojoInfo and assembles
 * the statement with the MyBatis SQL builder. Values that are not plain mapper arguments are
 * collected into a map and passed to ProviderPlusLanguageDriver.setParam before the SQL string is
 * returned. The ids variants share findByIds0 and deleteByIds0, which take a callback for the
 * extra conditions.
 */
package com.dalvilix.mybatis.dao.mybatis.provider.per;

import com.dalvilix.mybatis.config.MybatisConfig;
import com.dalvilix.mybatis.dao.mybatis.provider.MybatisDaoInfo;
import com.dalvilix.mybatis.dao.mybatis.provider.PojoInfo;
import com.dalvilix.mybatis.dao.mybatis.provider.ProviderSQLUtils;
import com.dalvilix.mybatis.dao.mybatis.provider.core.ProviderPlusLanguageDriver;
import com.dalvilix.sqlparam.MybatisParamNameCacheGenerator;
import com.dalvilix.sqlparam.NameGenerator;
import com.dalvilix.sqlparam.Param;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.persistence.Id;

import org.apache.ibatis.binding.BindingException;
import org.apache.ibatis.builder.annotation.ProviderContext;
import org.apache.ibatis.jdbc.SQL;
import org.apache.ibatis.reflection.MetaObject;

/**
 * 提供包含主键操作的SQL生成方法 -- 单表Dao层，需要注明主键，因为很多方法都带有依赖主键的条件。
 */
public class PrimaryDaoProvider extends AbstractProvider{

    /**
     * The key is bound through #{_parameter}, MyBatis's name for a lone unannotated argument, so
     * the mapper method must pass the id as its only parameter; no parameter map is registered.
     */
    public static String findById(ProviderContext ctx){
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        return new SQL()
                .SELECT(pojo.getColumNames())
                .FROM(pojo.getTableName())
                .WHERE(pojo.getPkColumnName() + "=#{_parameter}")
                .toString();
    }

    /**
     * Delegates with a null second condition, which setExtParam skips.
     */
    public static String findByIdCondition(@org.apache.ibatis.annotations.Param("id") Serializable id, @org.apache.ibatis.annotations.Param("condition") Param p, ProviderContext ctx){
        return findByIdConditions(id, p, null, ctx);
    }

    public static String findByIdConditions(@org.apache.ibatis.annotations.Param("id") Serializable id, @org.apache.ibatis.annotations.Param("condition") Param p1
            , @org.apache.ibatis.annotations.Param("secondCondition") Param p2, ProviderContext ctx){
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        // Here the key is bound by its @Param name "id"; each condition that yields SQL becomes a
        // further WHERE clause, which the builder joins to the key test with AND.
        SQL sql = new SQL()
                .SELECT(pojo.getColumNames())
                .FROM(pojo.getTableName())
                .WHERE(pojo.getPkColumnName() + "=#{id}");

        Map<String, Object> param = setExtParam(sql, p1, p2);
        // The map is registered only when a condition put values into it.
        if(!param.isEmpty()){
            ProviderPlusLanguageDriver.setParam(param);
        }

        return sql.toString();
    }

    public static String findByIds(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, ProviderContext ctx){
        return findByIds0(ids, ctx, null);
    }

    /**
     * Shared body of the findByIds variants. The consumer runs after the IN clause is in place and
     * receives the same SQL and map, so its conditions are ANDed after the key list and its values
     * sit beside the ids; a null consumer means no extra conditions.
     */
    private static String findByIds0(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, ProviderContext ctx
            , BiConsumer<SQL, Map<String, Object>> consumer){

        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        // Sized to the number of ids; the map is handed to ProviderSQLUtils.foreach together with
        // the "(", ")", "," delimiters and the "id" prefix that shape the IN list.
        Map<String, Object> param = new HashMap<>(ids.size());
        SQL sql = new SQL()
                .SELECT(pojo.getColumNames())
                .FROM(pojo.getTableName())
                .WHERE(pojo.getPkColumnName() + " IN " + ProviderSQLUtils.foreach(ids, "(", ")", ",", "id", param));

        if(consumer != null){
            consumer.accept(sql, param);
        }

        if(!param.isEmpty()){
            ProviderPlusLanguageDriver.setParam(param);
        }

        return sql.toString();
    }

    public static String findByIdsCondition(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, @org.apache.ibatis.annotations.Param("condition") Param p
            , ProviderContext ctx){

        return findByIds0(ids, ctx, (sql, param) -> setExtParam(sql, p, null, param));
    }

    public static String findByIdsConditions(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, @org.apache.ibatis.annotations.Param("condition") Param p1
            , @org.apache.ibatis.annotations.Param("secondCondition") Param p2, ProviderContext ctx){

        return findByIds0(ids, ctx, (sql, param) -> setExtParam(sql, p1, p2, param));
    }

    /**
     * Same binding as findById: the id must be the mapper method's only argument.
     */
    public static String deleteById(ProviderContext ctx){
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        return new SQL()
                .DELETE_FROM(pojo.getTableName())
                .WHERE(pojo.getPkColumnName() + "=#{_parameter}")
                .toString();
    }

    public static String deleteByIdCondition(@org.apache.ibatis.annotations.Param("id") Serializable id, @org.apache.ibatis.annotations.Param("condition") Param p
            , ProviderContext ctx){

        return deleteByIdConditions(id, p, null, ctx);
    }

    public static String deleteByIdConditions(@org.apache.ibatis.annotations.Param("id") Serializable id, @org.apache.ibatis.annotations.Param("condition") Param p1
            , @org.apache.ibatis.annotations.Param("secondCondition") Param p2, ProviderContext ctx){

        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        SQL sql  = new SQL()
                .DELETE_FROM(pojo.getTableName())
                .WHERE(pojo.getPkColumnName() + "=#{id}");

        Map<String, Object> param = setExtParam(sql, p1, p2);
        if(!param.isEmpty()){
            ProviderPlusLanguageDriver.setParam(param);
        }
        return sql.toString();
    }

    public static String deleteByIds(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, ProviderContext ctx){
        return deleteByIds0(ids, ctx, null);
    }

    /**
     * Mirrors findByIds0 but with DELETE_FROM, so the same consumer contract applies.
     */
    private static String deleteByIds0(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, ProviderContext ctx
            , BiConsumer<SQL, Map<String, Object>> consumer){

        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        Map<String, Object> param = new HashMap<>(ids.size() + 2);
        SQL sql = new SQL()
                .DELETE_FROM(pojo.getTableName())
                .WHERE(pojo.getPkColumnName() + " IN " + ProviderSQLUtils.foreach(ids, "(", ")", ",", "id", param));

        if(consumer != null) {
            consumer.accept(sql, param);
        }
        if(!param.isEmpty()){
            ProviderPlusLanguageDriver.setParam(param);
        }
        return sql.toString();
    }

    public static String deleteByIdsCondition(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids
            , @org.apache.ibatis.annotations.Param("condition") Param p, ProviderContext ctx){

        return deleteByIds0(ids, ctx, (sql, param) -> setExtParam(sql, p, null, param));
    }

    public static String deleteByIdsConditions(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, @org.apache.ibatis.annotations.Param("condition") Param p1
            , @org.apache.ibatis.annotations.Param("secondCondition") Param p2, ProviderContext ctx){

        return deleteByIds0(ids, ctx, (sql, param) -> setExtParam(sql, p1, p2, param));
    }

    public static String updateById(Serializable vo, ProviderContext ctx){
        return updateById0(vo, ctx, true);
    }

    public static String updateAllColumnById(Serializable vo, ProviderContext ctx){
        return updateById0(vo, ctx, false);
    }

    /**
     * Walks the parallel field and column arrays, which must have equal length with index x naming
     * the same property in both. interceptUpdate runs before the MetaObject reads vo, so the
     * values it changes are the ones written. Example: fields id,name with key column id, vo id=5
     * and name=null, ignoreNullValue true: SET id = #{id}, WHERE id=#{!id}, map {id=5, !id=5}.
     */
    private static String updateById0(Serializable vo, ProviderContext ctx, boolean ignoreNullValue){
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(ctx);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        interceptUpdate(mybatisDao.getPojoType(), vo);
        MetaObject m = MybatisConfig.newMetaObject(vo);
        String[] fs = pojo.getFieldNames();
        String[] cs = pojo.getColumNames();
        Map<String, Object> param = new HashMap<>(fs.length + 1);

        SQL sql = new SQL().UPDATE(pojo.getTableName());
        Object pkValue = null;
        for(int x = 0;x < fs.length;x++){
            String f = fs[x];
            String c = cs[x];
            // A property with no getter aborts with BindingException instead of binding a missing
            // value.
            if(!m.hasGetter(f)){
                throw new BindingException(vo.getClass() + " 类没有 " + f + " 成员属性或getter方法，无法绑定sql参数到 "
                        + f + " 列上！");
            }
            Object value = m.getValue(f);
            if(!ignoreNullValue || value != null){
                sql.SET(c + " = #{" + f + "}");
                param.put(f, value);
            }

            // The key check comes after the SET step and does not depend on ignoreNullValue, so a
            // null key fails in both modes, and a non-null key is also written back to itself in
            // SET.
            if(c.equals(pojo.getPkColumnName())){
                if(value == null){
                    throw new PrimaryKeyNotFoundException("执行updateById操作时，没有指定主键！");
                }
                pkValue = value;
            }
        }

        // The key value is stored under "!id", a name no Java property can have, so it cannot
        // overwrite a SET value in the map.
        sql.WHERE(pojo.getPkColumnName() + "=#{!id}");
        param.put("!id", pkValue);
        // The map always holds at least "!id", so unlike the other methods it is registered
        // unconditionally.
        ProviderPlusLanguageDriver.setParam(param);

        return sql.toString();
    }

    /**
     * Starts an empty map and returns it after the conditions have filled it.
     */
    private static Map<String, Object> setExtParam(SQL sql, Param p1, Param p2){
        Map<String, Object> param = new HashMap<>();
        setExtParam(sql, p1, p2, param);
        return param;
    }

    /**
     * Both conditions draw names from one generator instance; a condition is added only when it is
     * non-null and returns SQL text, and its values go into the caller's map.
     */
    private static void setExtParam(SQL sql, Param p1, Param p2, Map<String, Object> param){
        NameGenerator ng = new MybatisParamNameCacheGenerator();
        String w = p1 == null ? null : p1.getSql(param, ng);
        if(w != null){
            sql.WHERE(w);
        }

        w = p2 == null ? null : p2.getSql(param, ng);
        if(w != null){
            sql.WHERE(w);
        }
    }

    /**
     * Hides AbstractProvider's version for calls made in this class: every statement here needs a
     * key column, so a POJO lacking one fails with PrimaryKeyNotFoundException, naming the mapper,
     * before any SQL is built.
     */
    protected static MybatisDaoInfo getMybatisDaoInfo(ProviderContext ctx){

        MybatisDaoInfo mybatisDao = AbstractProvider.getMybatisDaoInfo(ctx);
        if(mybatisDao.getPojoInfo().getPkColumnName() == null){
            throw new PrimaryKeyNotFoundException(ctx.getMapperType().getName()
                    + " POJO类未指定主键，请通过 @" + Id.class.getName() + " 指定唯一的一个主键。");
        }
        return mybatisDao;
    }
}
