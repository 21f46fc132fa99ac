/*
 * Declares primary-key based delete, update and select operations whose SQL is generated at
 * runtime by PrimaryDaoProvider and processed by ProviderPlusLanguageDriver, so there are no
 * method bodies or XML mappings. Each Condition or Conditions variant adds one or two optional
 * Param filters on top of the key match, and either filter may be null. Wherever a method takes
 * more than one argument, the key or keys are named id or ids with MyBatis' @Param, giving the
 * provider stable names to refer to.
 */
package com.dalvilix.base.dao;

import com.dalvilix.base.dao.mybatis.provider.core.ProviderPlusLanguageDriver;
import com.dalvilix.base.dao.mybatis.provider.per.PrimaryDaoProvider;
import com.dalvilix.sqlparam.Param;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.Lang;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;
import org.springframework.lang.Nullable;

/**
 *查询条件为主键时，少写column="id"的版本。
 */
public interface IPrimaryDAO<K extends Serializable, T extends Serializable> extends IMybatisDAO<T>
{
    /**
     * With a single unannotated argument, MyBatis passes the key value itself as the parameter
     * object instead of a named map.
     */
    @DeleteProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int deleteById(K id);

    @DeleteProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int deleteByIdCondition(@org.apache.ibatis.annotations.Param("id") K id, @Nullable Param condition);

    @DeleteProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int deleteByIdConditions(@org.apache.ibatis.annotations.Param("id") K id, @Nullable Param condition, @Nullable Param otherCondition);

    /**
     * Takes a collection of keys under the name ids, the same name the findByIds variants use.
     */
    @DeleteProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int deleteByIds(@org.apache.ibatis.annotations.Param("ids") Collection<K> ids);

    @DeleteProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int deleteByIdsCondition(@org.apache.ibatis.annotations.Param("ids") Collection<K> ids, @Nullable Param condition);

    @DeleteProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int deleteByIdsConditions(@org.apache.ibatis.annotations.Param("ids") Collection<K> ids, @Nullable Param condition, @Nullable Param otherCondition);

    /**
     * No separate key argument is passed here; only the entity goes to the provider.
     */
    @UpdateProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int updateById(T entity);

    /**
     * Pairs with updateById the way saveAllColumn pairs with save in ITableBasicDAO, where the
     * AllColumn form is documented as writing fields even when they are null.
     */
    @UpdateProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int updateAllColumnById(T entity);

    /**
     * Returns a single entity; MyBatis raises an error if the generated query yields more than one
     * row.
     */
    @SelectProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    T findById(K id);

    @SelectProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    T findByIdCondition(@org.apache.ibatis.annotations.Param("id") K id, @Nullable Param condition);

    @SelectProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    T findByIdConditions(@org.apache.ibatis.annotations.Param("id") K id, @Nullable Param condition, @Nullable Param otherCondition);

    @SelectProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    List<T> findByIds(@org.apache.ibatis.annotations.Param("ids") Collection<K> ids);

    @SelectProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    List<T> findByIdsCondition(@org.apache.ibatis.annotations.Param("ids") Collection<K> ids, @Nullable Param condition);

    @SelectProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    List<T> findByIdsConditions(@org.apache.ibatis.annotations.Param("ids") Collection<K> ids, @Nullable Param condition, @Nullable Param otherCondition);

}
