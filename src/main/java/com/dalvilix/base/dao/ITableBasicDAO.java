package com.dalvilix.base.dao;

import com.dalvilix.base.dao.mybatis.provider.core.ProviderPlusLanguageDriver;
import com.dalvilix.base.dao.mybatis.provider.per.TableBasicDaoProvider;
import com.dalvilix.sqlparam.BeanSqlParam;
import com.dalvilix.sqlparam.SqlParam;

import java.io.Serializable;
import java.util.Collection;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Lang;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.UpdateProvider;

/**
 * 表操作Mapper
 * 该接口封装了新增、批量新增、修改、删除以及基础的查询方法。
 */
public interface ITableBasicDAO<T extends Serializable> extends IViewDao<T>
{
    /**
     * 添加一条记录。
     */
    @InsertProvider(TableBasicDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int save(T entity);

    /**
     * 添加一条记录，所有字段值无论是否null都将插入。
     */
    @InsertProvider(TableBasicDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int saveAllColumn(T entity);

    /**
     * 添加多条记录。
     */
    @InsertProvider(TableBasicDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int saveBatch(@Param("vos") Collection<T> vos);

    /**
     * 添加多条记录，所有字段值无论是否null都将插入。
     */
    @InsertProvider(TableBasicDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int saveBatchAllColumn(@Param("vos") Collection<T> vos);

    /**
     * 更新一批数据。
     */
    @UpdateProvider(TableBasicDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int update(BeanSqlParam<T> param);

    /**
     * 更新一批数据，所有字段无论是否为null都将更新
     */
    @UpdateProvider(TableBasicDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int updateAllColumn(BeanSqlParam<T> param);

    /**
     * 删除数据
     */
    @DeleteProvider(TableBasicDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int delete(SqlParam param);
}
