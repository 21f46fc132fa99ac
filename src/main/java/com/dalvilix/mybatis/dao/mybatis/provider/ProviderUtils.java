/*
 * Reads entity classes and DAO interfaces by reflection once and caches what it finds. An entity
 * class becomes a PojoInfo holding the table name, the primary key and parallel arrays of column
 * names, field names and placeholders. A DAO type becomes a MybatisDaoInfo holding its entity
 * type, a read-only flag, the entity's info and, for some DAOs, the key type. Every lookup first
 * reads a ConcurrentHashMap. Only on a miss does it enter the matching init method, which locks
 * the Class object, checks the cache again, builds the entry and then stores it.
 */
package com.dalvilix.mybatis.dao.mybatis.provider;

import com.dalvilix.mybatis.dao.IMybatisDAO;
import com.dalvilix.mybatis.dao.IPrimaryDAO;
import com.dalvilix.mybatis.dao.ITableBasicDAO;
import com.dalvilix.util.GStringUtils;
import com.dalvilix.util.ReflectUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 动态SQL生成的工具类，主要用于解析POJO的属性，生成对应的SQL查询属性名。
 */
public class ProviderUtils {

    private ProviderUtils(){}

    /**
     * pojo信息缓存
     */
    private final static Map<Class<?>, PojoInfo> POJO_CACHE =
            new ConcurrentHashMap<>(128);

    /**
     * MybatisDAO信息缓存
     */
    private final static Map<Class<?>, MybatisDaoInfo> MYBATIS_DAO_CACHE =
            new ConcurrentHashMap<>(128);

    /**
     * 从缓存中获取POJO的信息，若没有则解析pojoType类后存入缓存方法。
     * @param pojoType 需要解析的POJO类型
     * @return POJO的信息实例
     */
    public static PojoInfo getPojoInfo(Class<?> pojoType) {
        // Fast path without locking. A miss goes to initPojo, which checks again under the lock,
        // so concurrent first calls for one class still build a single instance.
        PojoInfo vo = POJO_CACHE.get(pojoType);
        if(vo != null) {
            return vo;
        }
        return initPojo(pojoType);
    }

    /**
     * 从缓存中获取MybatisDAO的信息，若没有则解析daoType类后存入缓存方法。
     * @param daoType 需要解析的daoType类型
     * @return daoType的信息实例
     */
    public static MybatisDaoInfo getMybatisDaoInfo(Class<?> daoType) {
        MybatisDaoInfo vo = MYBATIS_DAO_CACHE.get(daoType);
        if(vo != null) {
            return vo;
        }
        return initMybatisDao(daoType);
    }

    /**
     * 解析MybatisDAO类型
     * @param daoType DAO类型
     * @return MybatisDaoInfo MybatisDao的相关信息
     */
    private static MybatisDaoInfo initMybatisDao(Class<?> daoType) {
        if(daoType == null) {
            throw new NullPointerException();
        }

        // Locks the Class object itself, so different DAO types are analysed in parallel. The
        // check below returns the instance another thread finished while this one was waiting.
        synchronized (daoType) {
            MybatisDaoInfo vo = MYBATIS_DAO_CACHE.get(daoType);
            if(vo != null) {
                return vo;
            }

            vo = new MybatisDaoInfo();

            //解析是否是接口的子类
            if(!IMybatisDAO.class.isAssignableFrom(daoType)) {
                throw new PojoAnalysisException(daoType.getName()
                        + " 类不是 " + IMybatisDAO.class.getName()
                        + " 接口的子类，无法解析。");
            }
            // The first type argument that daoType gives to IMybatisDAO, as resolved by
            // ReflectUtils, is taken as the entity class and must be Serializable.
            Class<?> cls = ReflectUtils.getParameterizedClass(daoType,
                    IMybatisDAO.class, 0);
            if(!Serializable.class.isAssignableFrom(cls)) {
                throw new PojoAnalysisException("解析出错！" + daoType.getName()
                        + " 类实现的 " + IMybatisDAO.class.getName()
                        + " 接口设置的实体类类型不是Serializable接口的子类，实际为：" + cls.getName());
            }
            Class<? extends Serializable> pojoType = (Class<? extends Serializable>) cls;

            // A DAO that does not extend ITableBasicDAO is marked read-only. The entity's info is
            // fetched or built here, which takes the entity's own lock while the DAO lock is still
            // held.
            vo.setReadOnly(!ITableBasicDAO.class.isAssignableFrom(daoType));
            vo.setPojoInfo(getPojoInfo(pojoType));
            vo.setPojoType(pojoType);

            // The key type is recorded only for IPrimaryDAO types; for any other DAO it is never
            // set here.
            if(IPrimaryDAO.class.isAssignableFrom(daoType)) {
                Class<?> pkType = ReflectUtils.getParameterizedClass(daoType,
                        IPrimaryDAO.class, 0);
                if(!Serializable.class.isAssignableFrom(pkType)) {
                    throw new PojoAnalysisException("解析出错！" + daoType.getName()
                            + " 类实现的 " + IPrimaryDAO.class.getName()
                            + " 接口设置的主键类类型不是Serializable接口的子类，实际为：" + pkType.getName());
                }
                vo.setPrimaryKeyType((Class<? extends Serializable>) pkType);
            }

            // Stored only after every check has passed, so a DAO that fails analysis is never
            // cached and throws again on each later lookup.
            MYBATIS_DAO_CACHE.put(daoType, vo);
            return vo;
        }
    }

    /**
     * 获取实体类的所有映射到数据库的列名
     * @param pojoType 实体类的类型对象
     * @return 实体类的所有映射到数据库的列名
     */
    public static String[] getColumnNames(Class<?> pojoType) {
        // Same cache-then-init path as getPojoInfo, returning one part of the cached info.
        PojoInfo vo = POJO_CACHE.get(pojoType);
        if(vo == null) {
            vo = initPojo(pojoType);
        }
        return vo.getColumNames();
    }

    /**
     * 获取实体类对应表的表名
     * @param pojoType 实体类类型
     * @return 实体类对应表的表名
     */
    public static String getTableName(Class<?> pojoType) {
        PojoInfo vo = POJO_CACHE.get(pojoType);
        if(vo == null) {
            vo = initPojo(pojoType);
        }
        return vo.getTableName();
    }

    /**
     * 获取主键对应的列名
     * @param pojoType 实体类类型
     * @return 主键对应的列名，无主键则返回<tt>Optional.empty()</tt>
     */
    public static Optional<String> getPKColumnName(Class<?> pojoType) {
        PojoInfo vo = POJO_CACHE.get(pojoType);
        if(vo == null) {
            vo = initPojo(pojoType);
        }
        // Only an @Id field sets the key column, so an entity without one yields Optional.empty().
        return Optional.ofNullable(vo.getPkColumnName());
    }

    /**
     * 解析POJO类型
     * @param pojoType POJO类型
     * @return 解析后的POJO信息
     */
    private static PojoInfo initPojo(Class<?> pojoType) {
        if(pojoType == null) {
            throw new NullPointerException();
        }

        // Per-class lock plus a second cache check, as in initMybatisDao.
        synchronized (pojoType) {
            PojoInfo vo = POJO_CACHE.get(pojoType);
            if (vo != null) {
                return vo;
            }

            vo = new PojoInfo();

            // Both analyses fill the new vo before it goes into the cache, so a failure in either
            // one leaves nothing cached.
            analysisColumnNames(pojoType, vo);
            analysisTableName(pojoType, vo);

            POJO_CACHE.put(pojoType, vo);
            return vo;
        }
    }

    /**
     * 解析字段信息
     * @param pojoType POJO类型
     * @param vo POJO的信息实例
     */
    private static void analysisColumnNames(Class<?> pojoType, PojoInfo vo) {
        List<String> columnNames = new ArrayList<>();
        List<String> fieldNames = new ArrayList<>();
        List<String> dynamicParamNames = new ArrayList<>();

        // Walks from the entity up its superclass chain and stops before Object, so a class's own
        // fields come ahead of inherited ones. For example, if User extends Base, User's columns
        // are listed first and Base's follow.
        for (Class<?> cls = pojoType; cls != Object.class; cls = cls.getSuperclass()) {
            for(Field f : cls.getDeclaredFields()) {

                //过滤静态的属性
                if(Modifier.isStatic(f.getModifiers())) {
                    // Static fields never map to columns, and fields carrying either the JPA or
                    // the java.beans @Transient are skipped as well.
                    continue;//是静态的则不计算
                }
                if(f.getAnnotation(Transient.class) != null) {
                    continue;//使用了Transient注解的跳过此属性
                }
                if(f.getAnnotation(java.beans.Transient.class) != null) {
                    continue;
                }

                String name;//获取数据库字段名
                Column col = f.getAnnotation(Column.class);
                // An @Column with an empty name counts as absent, so the column name falls back to
                // the field name converted by GStringUtils.toMapUnderscore.
                if(col != null && !"".equals(col.name())) {
                    name = col.name();
                } else {
                    name = GStringUtils.toMapUnderscore(f.getName());//根据驼峰校验自动判定
                }
                // Column names must be unique across the whole hierarchy. If a subclass and its
                // superclass both declare a field with the same name and neither has a
                // distinguishing @Column, both map to one column and PojoAnalysisException is
                // thrown.
                if(columnNames.contains(name)) {
                    throw new PojoAnalysisException(pojoType.getName()
                            + " 类存在重复的列名称【" + name + "】在属性上：" + f.getName());
                }
                columnNames.add(name);//添加数据库字段名
                fieldNames.add(f.getName());//添加属性名
                // Index i in the column, field and placeholder lists always describes the same
                // field. For example, field userName adds its column name, "userName" and
                // "#{userName}".
                dynamicParamNames.add("#{" + f.getName() + "}");//添加vo赋值列表

                if(f.getAnnotation(Id.class) != null) {
                    //解析有主键注解
                    if(vo.getPkColumnName() != null) {
                        // Only one @Id is allowed across the hierarchy; the second one found fails
                        // instead of replacing the first.
                        throw new PojoAnalysisException(pojoType.getName()
                                + " 存在重复的主键列【" + vo.getPkColumnName() + "】，在属性上："
                                + f.getName());
                    }

                    vo.setPkColumnName(name);
                    vo.setPkFieldName(f.getName());
                    vo.setHasPrimaryKey(true);
                }
            }//-----------------构建字段 for循环结束-----------------
        }//-----------------构建字段 for循环结束-----------------

        // The arrays keep insertion order, so one index still pairs a column with its field and
        // its placeholder.
        vo.setColumNames(columnNames.toArray(new String[columnNames.size()]));
        vo.setFieldNames(fieldNames.toArray(new String[fieldNames.size()]));
        vo.setDynamicParamFieldNames(dynamicParamNames.toArray(new String[dynamicParamNames.size()]));
    }

    /**
     * 解析表名
     * @param pojoType POJO类型
     * @param vo POJO的信息实例
     */
    private static void analysisTableName(Class<?> pojoType, PojoInfo vo) {
        Table table = pojoType.getAnnotation(Table.class);
        String name;
        // An empty @Table name is treated like a missing annotation, and the simple class name is
        // converted instead, so the package never affects the table name.
        if(table != null && !"".equals(table.name())) {
            name = table.name();
        } else {
            name = GStringUtils.toMapUnderscore(pojoType.getSimpleName());
        }
        vo.setTableName(name);//获取表名
    }
}
