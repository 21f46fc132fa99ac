package com.dalvilix.mybatis.dao;

import com.dalvilix.mybatis.dao.mybatis.provider.core.ProviderPlusLanguageDriver;
import com.dalvilix.mybatis.dao.mybatis.provider.per.TableBasicDaoProvider;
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
 * 表单基本DAO，定义写、改、删
 */
public interface ITableBasicDAO<T extends Serializable> extends IViewDao<T> {
    /**
     * 新增一个实体的信息. 如果实体中未定义的字段，值为null的字段等将被忽略
     *
     * @param entity 实体信息
     * @return 受影响数目
     */
    @InsertProvider(TableBasicDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int save(T entity);

    /**
     * 新增一个实体的所有字段（除了数据库有默认值的字段）
     *
     * @param entity 实体信息
     * @return 受影响数目
     */
    @InsertProvider(TableBasicDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int saveAllColumn(T entity);

    /**
     * 批量存储一个实体的信息. 如果实体中未定义的字段，值为null的字段等将被忽略
     *
     * @param vos vos
     * @return 受影响数目
     */
    @InsertProvider(TableBasicDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int saveBatch(@Param("vos") Collection<T> vos);

    /**
     * 批量新增一个实体的所有字段（除了数据库有默认值的字段）
     *
     * @param vos vos
     * @return 受影响数目
     */
    @InsertProvider(TableBasicDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int saveBatchAllColumn(@Param("vos") Collection<T> vos);

    /**
     * 更新符合条件的实体。若参数VO中表示需要更新的字段值为null，或者为未被设置忽略的字段，该字段将被忽略不进行更新。
     *
     * @param param param
     * @return 受影响数目
     */
    @UpdateProvider(TableBasicDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int update(BeanSqlParam<T> param);

    /**
     * 更新符合条件的实体。将实体中可以自动设置的字段忽略外，所有字段均进行更新
     *
     * @param param param
     * @return 受影响数目
     */
    @UpdateProvider(TableBasicDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int updateAllColumn(BeanSqlParam<T> param);

    /**
     * 从数据库删除一个实体中与实例中已设置了值的列一致的数据
     *
     * @param param 筛选器
     * @return 受影响数目
     */
    @DeleteProvider(TableBasicDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int delete(SqlParam param);
}
