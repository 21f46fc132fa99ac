/*
 * Builds MyBatis SQL strings for primary-key operations on the table mapped to a mapper's POJO:
 * select, delete and update by one key or by a key collection, optionally narrowed by one or two
 * extra Param conditions. Each public method first resolves the POJO metadata through the local
 * getMybatisDaoInfo, which rejects POJOs that have no key column, then builds the statement with
 * MyBatis's SQL builder. Values that are not plain mapper arguments are gathered into one map and
 * passed to ProviderPlusLanguageDriver.setParam before the SQL text is returned. Delete and update
 * paths notify ProviderInterceptorUtils before the statement is built.
 */
package com.dalvilix.base.dao.mybatis.provider.per;

import com.dalvilix.base.dao.mybatis.provider.MybatisDaoInfo;
import com.dalvilix.base.dao.mybatis.provider.PojoInfo;
import com.dalvilix.base.dao.mybatis.provider.ProviderSQLUtils;
import com.dalvilix.base.dao.mybatis.provider.core.ProviderPlusLanguageDriver;
import com.dalvilix.mybatis.config.MybatisConfig;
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
 * <p> 主键操作基础
 *
 */
public class PrimaryDaoProvider extends AbstractProvider {

    /**
     * The key is the mapper's only argument, so it is bound as _parameter, MyBatis's name for a
     * single unnamed parameter.
     */
    public static String findById(ProviderContext context) {
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();

        return new SQL().SELECT(pojo.getColumNames())
                .FROM(pojo.getTableName())
                .WHERE(pojo.getPkColumnName() + "=#{_parameter}")
                .toString();
    }

    /**
     * Delegates with a null second condition, which setExtParam skips.
     */
    public static String findByIdCondition(@org.apache.ibatis.annotations.Param("id") Serializable id, Param p, ProviderContext context) {
        return findByIdConditions(id, p, null, context);
    }

    public static String findByIdConditions(@org.apache.ibatis.annotations.Param("id") Serializable id, Param p1, Param p2, ProviderContext context) {
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();


        SQL sql = new SQL().SELECT(pojo.getColumNames())
                .FROM(pojo.getTableName())
                .WHERE(pojo.getPkColumnName() + "=#{id}");
        Map<String, Object> param = setExtParam(sql, p1, p2);
        // setParam is only reached when a condition produced values; a key-only lookup binds
        // through the id argument alone.
        if (!param.isEmpty()) {
            ProviderPlusLanguageDriver.setParam(param);
        }
        return sql.toString();
    }

    public static String findByIds(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, ProviderContext context) {
        return findByIds0(ids, context, null);
    }

    /**
     * Shared body of the key-collection lookups. The IN list is built first with the map, then the
     * optional consumer appends extra conditions to the same SQL and map, so the names from both
     * end up in one map for setParam. The map is sized to the number of ids.
     */
    private static String findByIds0(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, ProviderContext context, BiConsumer<SQL, Map<String, Object>> consumer) {
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        Map<String, Object> param = new HashMap<>(ids.size());

        SQL sql = new SQL().SELECT(pojo.getColumNames())
                .FROM(pojo.getTableName())
                .WHERE(pojo.getPkColumnName() + " IN " + ProviderSQLUtils.foreach(ids, "(", ")", ",", "id", param));

        // Plain findByIds passes a null consumer, so no condition is added.
        if (consumer != null) {
            consumer.accept(sql, param);
        }

        if (!param.isEmpty()) {
            ProviderPlusLanguageDriver.setParam(param);
        }
        return sql.toString();
    }


    public static String findByIdsCondition(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, Param p, ProviderContext context) {
        // The lambda writes into findByIds0's map, so the condition's values join the IN-list
        // values.
        return findByIds0(ids, context, (sql, param) -> setExtParam(sql, p, null, param));
    }

    public static String findByIdsConditions(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, Param p1, Param p2, ProviderContext context) {
        return findByIds0(ids, context, (sql, param) -> setExtParam(sql, p1, p2, param));
    }


    /**
     * Interceptors get the POJO class before any statement text exists, so an interceptor that
     * throws stops the delete SQL from being produced.
     */
    public static String deleteById(ProviderContext context) {
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        ProviderInterceptorUtils.doDelete(mybatisDao.getPojoType());

        return new SQL().DELETE_FROM(pojo.getTableName()).WHERE(pojo.getPkColumnName() + "=#{_parameter}").toString();
    }

    public static String deleteByIdCondition(@org.apache.ibatis.annotations.Param("id") Serializable id, Param p, ProviderContext context) {
        return deleteByIdConditions(id, p, null, context);
    }

    public static String deleteByIdConditions(@org.apache.ibatis.annotations.Param("id") Serializable id, Param p1, Param p2, ProviderContext context) {
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        ProviderInterceptorUtils.doDelete(mybatisDao.getPojoType());
        // Extra conditions from setExtParam follow this key test and are joined to it with AND.
        SQL sql = new SQL().DELETE_FROM(pojo.getTableName()).WHERE(pojo.getPkColumnName() + "=#{id}");

        Map<String, Object> param = setExtParam(sql, p1, p2);

        if (!param.isEmpty()) {
            ProviderPlusLanguageDriver.setParam(param);
        }

        return sql.toString();
    }


    public static String deleteByIds(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, ProviderContext context) {
        return deleteByIds0(ids, context, null);
    }

    /**
     * Same two-phase build as findByIds0, with interceptors notified first; the map is sized to
     * the ids plus two.
     */
    private static String deleteByIds0(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, ProviderContext context, BiConsumer<SQL, Map<String, Object>> consumer) {
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        ProviderInterceptorUtils.doDelete(mybatisDao.getPojoType());

        Map<String, Object> param = new HashMap<>(ids.size() + 2);

        SQL sql = new SQL().DELETE_FROM(pojo.getTableName())
                .WHERE(pojo.getPkColumnName() + " IN " + ProviderSQLUtils.foreach(ids, "(", ")", ",", "id", param));

        if (consumer != null) {
            consumer.accept(sql, param);
        }

        if (!param.isEmpty()) {
            ProviderPlusLanguageDriver.setParam(param);
        }
        return sql.toString();
    }


    public static String deleteByIdsCondition(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, Param p, ProviderContext context) {
        return deleteByIds0(ids, context, (sql, param) -> setExtParam(sql, p, null, param));
    }

    public static String deleteByIdsConditions(@org.apache.ibatis.annotations.Param("ids") Collection<? extends Serializable> ids, Param p1, Param p2, ProviderContext context) {
        return deleteByIds0(ids, context, (sql, param) -> setExtParam(sql, p1, p2, param));
    }

    /**
     * Null properties are left out of the SET list.
     */
    public static String updateById(Serializable vo, ProviderContext context) {
        return updateById0(vo, context, true);
    }


    /**
     * Every mapped column is written, nulls included.
     */
    public static String updateAllColumnById(Serializable vo, ProviderContext context) {
        return updateById0(vo, context, false);
    }

    /**
     * 通过主键更新
     */
    private static String updateById0(Serializable vo, ProviderContext context, boolean ignoreNullValue) {
        // Walks the parallel field and column arrays by index; field x supplies the value for
        // column x.
        MybatisDaoInfo mybatisDao = getMybatisDaoInfo(context);
        PojoInfo pojo = mybatisDao.getPojoInfo();
        // Interceptors run before any property is read, so values they change on vo are the ones
        // written.
        ProviderInterceptorUtils.doUpdate(vo);
        MetaObject m = MybatisConfig.newMetaObject(vo);

        String[] fs = pojo.getFieldNames();
        String[] cs = pojo.getColumNames();
        Map<String, Object> param = new HashMap<>(fs.length + 1);

        SQL sql = new SQL().UPDATE(pojo.getTableName());

        Object pkValue = null;
        for (int x = 0; x < fs.length; x++) {
            String f = fs[x];
            String c = cs[x];

            // A mapped field with no getter on the actual object fails the whole update with
            // BindingException.
            if (!m.hasGetter(f)) {
                throw new BindingException(vo.getClass() + " 类没有 " + f + " 成员属性或getter方法，无法绑定sql参数到 " + f + " 列上！");
            }

            Object value = m.getValue(f);

            // Example with fields id and name, vo id=5, name=null: with ignoreNullValue true only
            // "id = #{id}" is set and param holds {id=5}; with false "name = #{name}" is set too
            // and null is bound.
            if (!ignoreNullValue || value != null) {
                sql.SET(c + " = #{" + f + "}");
                param.put(f, value);
            }

            // The key is checked whatever ignoreNullValue is, so a null key aborts with
            // PrimaryKeyNotFoundException; a non-null key column also appears in SET.
            if (c.equals(pojo.getPkColumnName())) {
                if (value == null) {
                    throw new PrimaryKeyNotFoundException("执行updateById操作时，没有指定主键！");
                }
                pkValue = value;
            }
        }
        // The key is bound as !id, a name no Java field can have, so it never clashes with a SET
        // parameter; the example above ends "WHERE id=#{!id}" with !id=5.
        sql.WHERE(pojo.getPkColumnName() + "=#{!id}");
        param.put("!id", pkValue);

        // Called unconditionally, since #{!id} has no other source.
        ProviderPlusLanguageDriver.setParam(param);
        return sql.toString();
    }

    /**
     * Starts a fresh map and returns it; it stays empty when both conditions are null or give no
     * SQL.
     */
    private static Map<String, Object> setExtParam(SQL sql, Param condition1, Param condition2) {
        Map<String, Object> param = new HashMap<>();
        setExtParam(sql, condition1, condition2, param);
        return param;
    }

    private static void setExtParam(SQL sql, Param condition1, Param condition2, Map<String, Object> param) {
        // One generator serves both conditions within this call.
        NameGenerator nameGenerator = new MybatisParamNameCacheGenerator();

        // A null condition, or one whose getSql returns null, adds no WHERE clause.
        String where = condition1 == null ? null : condition1.getSql(param, nameGenerator);
        if (where != null) {
            sql.WHERE(where);
        }

        where = condition2 == null ? null : condition2.getSql(param, nameGenerator);
        if (where != null) {
            sql.WHERE(where);
        }
    }

    /**
     * Hides AbstractProvider's version, so every method in this class fails before building SQL
     * when the POJO has no key column; the message names the mapper interface and the Id
     * annotation.
     */
    protected static MybatisDaoInfo getMybatisDaoInfo(ProviderContext context) {
        MybatisDaoInfo mybatisDao = AbstractProvider.getMybatisDaoInfo(context);
        if (mybatisDao.getPojoInfo().getPkColumnName() == null) {
            throw new PrimaryKeyNotFoundException(context.getMapperType().getName() + " POJO类未指定主键，请通过 @" + Id.class.getName() + " 指定唯一的一个主键。");
        }
        return mybatisDao;
    }
}
