package com.dalvilix.mybatis.dao;

import com.dalvilix.mybatis.dao.mybatis.provider.core.ProviderPlusLanguageDriver;
import com.dalvilix.mybatis.dao.mybatis.provider.per.ViewDaoProvider;
import com.dalvilix.sqlparam.Param;
import com.dalvilix.sqlparam.SqlParam;
import com.dalvilix.util.GUtils;
import com.github.pagehelper.Page;
import com.github.pagehelper.page.PageMethod;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Lang;
import org.apache.ibatis.annotations.SelectProvider;
import org.springframework.lang.Nullable;

/**
 * 拓展性视图DAO，实现了半自动化的动态列查询效果
 */
public interface IViewDao<T extends Serializable> extends IMybatisDAO<T> {


    /**
     * 查询模板中所有数据。
     *
     * @return 所有数据
     */
    @SelectProvider(ViewDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    List<T> findAll();

    /**
     * 根据条件选择数据
     *
     * @param param 条件描述
     * @return 结果
     */
    @SelectProvider(ViewDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    List<T> find(@Nullable SqlParam param);

    /**
     * 根据条件查询数据数目
     *
     * @param param param
     * @return 数据数目
     */
    @SelectProvider(ViewDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    long count(@Nullable SqlParam param);

    /**
     * 聚焦条件单个值查询
     *
     * @param condition 相关条件的筛选器
     * @return 数据数目
     */
    @SelectProvider(ViewDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    long countSingleCondition(@Nullable Param condition);

    /**
     * 根据条件选择数据，返回map类型，以选择列作为key和模板作为value
     *
     * @param param      条件描述
     * @param showEntity showEntity
     * @return 结果
     */
    @SelectProvider(ViewDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    List<Map<String, Object>> listByType(@Nullable SqlParam param, Class<?> showEntity);

    /**
     * 聚焦条件的查询，可用于额外的联表
     *
     * @param param      param
     * @param showEntity showEntity
     * @return 结果
     */
    @SelectProvider(ViewDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    List<Map<String, Object>> listByTypeCondition(@Nullable Param param, Class<?> showEntity);

    /**
     * 列出指定列的字段信息
     *
     * @param param  param
     * @param column column
     * @return 结果
     */
    @SelectProvider(value = ViewDaoProvider.class, method = "listOneColumn")
    @Lang(ProviderPlusLanguageDriver.class)
    List<String> listString(@Nullable SqlParam param, String column);

    /**
     * 列出指定列的字段信息
     *
     * @param param  param
     * @param column column
     * @return 结果
     */
    @SelectProvider(value = ViewDaoProvider.class, method = "listOneColumn")
    @Lang(ProviderPlusLanguageDriver.class)
    List<Long> listLong(@Nullable SqlParam param, String column);

    /**
     * 列出指定列的字段信息
     *
     * @param param  param
     * @param column column
     * @return 结果
     */
    @SelectProvider(value = ViewDaoProvider.class, method = "listOneColumn")
    @Lang(ProviderPlusLanguageDriver.class)
    List<Integer> listInt(@Nullable SqlParam param, String column);

    /**
     * 列出指定列的字段信息
     *
     * @param param  param
     * @param column column
     * @return 结果
     */
    @SelectProvider(value = ViewDaoProvider.class, method = "listOneColumn")
    @Lang(ProviderPlusLanguageDriver.class)
    List<Double> listDouble(@Nullable SqlParam param, String column);

    /**
     * 列出指定列的字段信息
     *
     * @param param  param
     * @param column column
     * @return 结果
     */
    @SelectProvider(value = ViewDaoProvider.class, method = "listOneColumn")
    @Lang(ProviderPlusLanguageDriver.class)
    List<Date> listDate(@Nullable SqlParam param, String column);

    /**
     * 列出指定列的字段信息
     *
     * @param param  param
     * @param column column
     * @return 结果
     */
    @SelectProvider(value = ViewDaoProvider.class, method = "listOneColumn")
    @Lang(ProviderPlusLanguageDriver.class)
    List<BigDecimal> listBigDecimal(@Nullable SqlParam param, String column);

    /**
     * 列出指定列的字段信息
     *
     * @param param  param
     * @param column column
     * @return 结果
     */
    @SelectProvider(value = ViewDaoProvider.class, method = "listOneColumn")
    @Lang(ProviderPlusLanguageDriver.class)
    List<BigInteger> listBigInteger(@Nullable SqlParam param, String column);

    /**
     * 取单个string字段
     *
     * @param param  param
     * @param column column
     * @return 结果
     */
    default String getString(@Nullable SqlParam param, String column) {
        // Registers a PageHelper page for the next query on this thread only: offset 0, one row,
        // and false skips the extra count query. It must stay directly before the list call, or
        // the limit would attach to whatever query runs first.
        Page<String> page = PageMethod.offsetPage(0, 1, false);
        // The returned list is not used because PageHelper fills the registered Page with the
        // rows.
        listString(param, column);
        // When no row matches, the result is null rather than an exception.
        return page.isEmpty() ? null : page.get(0);
    }

    /**
     * 取单个long字段
     *
     * @param param  param
     * @param column column
     * @return 结果
     */
    default Long getLong(@Nullable SqlParam param, String column) {
        // Same one-row pattern as getString, so the page must be registered right before the
        // query.
        Page<Long> page = PageMethod.offsetPage(0, 1, false);
        listLong(param, column);
        return page.isEmpty() ? null : page.get(0);
    }

    /**
     * 取单个Integer字段
     *
     * @param param  param
     * @param column column
     * @return 结果
     */
    default Integer getInt(@Nullable SqlParam param, String column) {
        Page<Integer> page = PageMethod.offsetPage(0, 1, false);
        listInt(param, column);
        return page.isEmpty() ? null : page.get(0);
    }

    /**
     * 取单个double字段
     *
     * @param param  param
     * @param column column
     * @return 结果
     */
    default Double getDouble(@Nullable SqlParam param, String column) {
        Page<Double> page = PageMethod.offsetPage(0, 1, false);
        listDouble(param, column);
        return page.isEmpty() ? null : page.get(0);
    }

    /**
     * 取单个date字段
     *
     * @param param  param
     * @param column column
     * @return 结果
     */
    default Date getDate(@Nullable SqlParam param, String column) {
        Page<Date> page = PageMethod.offsetPage(0, 1, false);
        listDate(param, column);
        return page.isEmpty() ? null : page.get(0);
    }

    /**
     * 取单个BigDecimal字段
     *
     * @param param  param
     * @param column column
     * @return 结果
     */
    default BigDecimal getBigDecimal(@Nullable SqlParam param, String column) {
        Page<BigDecimal> page = PageMethod.offsetPage(0, 1, false);
        listBigDecimal(param, column);
        return page.isEmpty() ? null : page.get(0);
    }

    /**
     * 取单个BigInteger字段
     *
     * @param param  param
     * @param column column
     * @return 结果
     */
    default BigInteger getBigInteger(@Nullable SqlParam param, String column) {
        Page<BigInteger> page = PageMethod.offsetPage(0, 1, false);
        listBigInteger(param, column);
        return page.isEmpty() ? null : page.get(0);
    }

    /**
     * 获取单行数据
     *
     * @param param      param
     * @param showEntity 选择实体类
     * @param <R>        R
     * @return 结果
     */
    @Nullable
    default <R> R getOne(@Nullable SqlParam param, Class<R> showEntity) {
        // A page the caller started beforehand limits this query. Otherwise every matching row is
        // read and mapped before the first one is taken.
        return GUtils.getFirst(list(param, showEntity));
    }

    /**
     * 获取聚焦于条件字段的单行数据
     *
     * @param param      param
     * @param showEntity showEntity
     * @param <R>        R
     * @return R
     */
    @Nullable
    default <R> R getOne(@Nullable Param param, Class<R> showEntity) {
        return GUtils.getFirst(list(param, showEntity));
    }

    /**
     * 根据条件选择数据
     *
     * @param param      条件描述
     * @param showEntity 结果返回类
     * @param <R>        类型
     * @return 结果
     */
    default <R> List<R> list(@Nullable SqlParam param, Class<R> showEntity) {
        // Read before the query runs, because PageHelper clears its thread-bound page once the
        // query finishes. Null means no paging was requested.
        Page<R> page = PageMethod.getLocalPage();
        List<Map<String, Object>> list = listByType(param, showEntity);
        // Rows come back as column maps and are converted to showEntity instances here.
        List<R> value = SearchByTypeUtil.list(list, showEntity);
        // The caller's Page was filled with the raw maps. Its contents are swapped for the
        // converted objects so it holds the same values as the return, while its paging totals
        // stay as PageHelper set them.
        if (page != null) {
            page.clear();
            page.addAll(value);
        }
        return value;
    }

    /**
     * 根据条件选择数据
     *
     * @param param      条件描述
     * @param showEntity 结果返回类
     * @param <R>        类型
     * @return 结果
     */
    default <R> List<R> list(@Nullable Param param, Class<R> showEntity) {
        // Same as the SqlParam overload: the page is captured before listByTypeCondition clears
        // it.
        Page<R> page = PageMethod.getLocalPage();
        List<Map<String, Object>> list = listByTypeCondition(param, showEntity);
        List<R> value = SearchByTypeUtil.list(list, showEntity);
        if (page != null) {
            page.clear();
            page.addAll(value);
        }
        return value;
    }

}
