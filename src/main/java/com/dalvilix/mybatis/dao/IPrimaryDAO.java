package com.dalvilix.mybatis.dao;

import com.dalvilix.mybatis.dao.mybatis.provider.core.ProviderPlusLanguageDriver;
import com.dalvilix.mybatis.dao.mybatis.provider.per.PrimaryDaoProvider;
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
 * 基础DAO，使用注解实现Mybatis代理
 */
public interface IPrimaryDAO<K extends Serializable, T extends Serializable> extends IMybatisDAO<T> {

    /**
     * 根据Id删除
     *
     * @param id id
     * @return 操作数
     */
    @DeleteProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int deleteById(K id);

    /**
     * 根据Id附加条件删除，当条件参数为空时等价于直接ID删除
     *
     * @param id        id
     * @param condition 额外的条件描述，聚焦于此实体，条件的cls为默认T
     * @return 操作数
     */
    @DeleteProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int deleteByIdCondition(@org.apache.ibatis.annotations.Param("id") K id, @Nullable Param condition);


    /**
     * 根据Id附加条件删除，当条件参数为空时等价于直接ID删除
     *
     * @param id              id
     * @param condition       额外的条件描述，聚焦于此实体，条件的cls为默认T
     * @param secondCondition 第二个额外的条件描述
     * @return 操作数
     */
    @DeleteProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int deleteByIdConditions(@org.apache.ibatis.annotations.Param("id") K id, @Nullable Param condition, @Nullable Param secondCondition);

    /**
     * 批量删除
     *
     * @param ids ids
     * @return 操作数
     */
    @DeleteProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int deleteByIds(@org.apache.ibatis.annotations.Param("ids") Collection<K> ids);

    /**
     * 根据Id集合附加条件删除，当条件参数为空时等价于直接ID删除
     *
     * @param ids       ids
     * @param condition 额外的条件描述，聚焦于此实体，条件的cls为默认T
     * @return 操作数
     */
    @DeleteProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int deleteByIdsCondition(@org.apache.ibatis.annotations.Param("ids") Collection<K> ids, @Nullable Param condition);

    /**
     * 根据Id集合附加条件删除，当条件参数为空时等价于直接ID删除
     *
     * @param ids             id集合
     * @param condition       额外的条件描述，聚焦于此实体，条件的cls为默认T
     * @param secondCondition 第二个额外的条件描述
     * @return 操作数
     */
    @DeleteProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int deleteByIdsConditions(@org.apache.ibatis.annotations.Param("ids") Collection<K> ids, @Nullable Param condition, @Nullable Param secondCondition);

    /**
     * 修改
     *
     * @param entity 实体
     * @return 操作数
     */
    @UpdateProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int updateById(T entity);

    /**
     * 全字段修改
     *
     * @param entity 实体
     * @return 操作数
     */
    @UpdateProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int updateAllColumnById(T entity);

    /**
     * 查询
     *
     * @param id id
     * @return 结果
     */
    @SelectProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    T findById(K id);

    /**
     * 根据Id附加条件查询，当条件参数为空时等价于直接ID查询
     *
     * @param id        id
     * @param condition 额外的条件描述，聚焦于此实体，条件的cls为默认T
     * @return 结果
     */
    @SelectProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    T findByIdCondition(@org.apache.ibatis.annotations.Param("id") K id, @Nullable Param condition);

    /**
     * 根据Id附加条件查询，当条件参数为空时等价于直接ID查询
     *
     * @param id              id
     * @param condition       额外的条件描述，聚焦于此实体，条件的cls为默认T
     * @param secondCondition 第二个额外的条件描述
     * @return 结果
     */
    @SelectProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    T findByIdConditions(@org.apache.ibatis.annotations.Param("id") K id, @Nullable Param condition, @Nullable Param secondCondition);

    /**
     * 通过id集合批量查询
     *
     * @param ids ids
     * @return 结果
     */
    @SelectProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    List<T> findByIds(@org.apache.ibatis.annotations.Param("ids") Collection<K> ids);

    /**
     * 通过id集合批量查询，当条件参数为空时等价于直接ID集合进行查询
     *
     * @param ids       ids
     * @param condition 额外的条件描述，聚焦于此实体，条件的cls为默认T
     * @return 结果
     */
    @SelectProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    List<T> findByIdsCondition(@org.apache.ibatis.annotations.Param("ids") Collection<K> ids, @Nullable Param condition);

    /**
     * 通过id集合批量查询，当条件参数为空时等价于直接ID集合进行查询
     *
     * @param ids             ids
     * @param condition       额外的条件描述，聚焦于此实体，条件的cls为默认T
     * @param secondCondition 第二个额外的条件描述
     * @return 执行结果
     */
    @SelectProvider(PrimaryDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    List<T> findByIdsConditions(@org.apache.ibatis.annotations.Param("ids") Collection<K> ids, @Nullable Param condition, @Nullable Param secondCondition);
}
