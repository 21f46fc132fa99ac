/*
 * Declares read-only queries whose SQL is built by ViewDaoProvider and run through
 * ProviderPlusLanguageDriver, plus default methods layered on them. The typed list methods all map
 * to the provider method listOneColumn and differ only in the element type MyBatis converts the
 * column to; each get variant wraps one of them in a one-row PageHelper page. The generic list and
 * getOne methods fetch rows as maps via listByType and convert them with SearchByTypeUtil, keeping
 * any caller-started page in step.
 */
package com.dalvilix.base.dao;

import com.dalvilix.base.dao.mybatis.provider.core.ProviderPlusLanguageDriver;
import com.dalvilix.base.dao.mybatis.provider.per.ViewDaoProvider;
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
 * DAO层上视组件Mapper。
 * 该接口在IMybatisDAO的基础上添加了基础查询支持方法。并完成了查询方法复用。
 */
public interface IViewDao<T extends Serializable> extends IMybatisDAO<T>
{


    /**
     * 查询所有数据。
     */
    @SelectProvider(ViewDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    List<T> findAll();

    @SelectProvider(ViewDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    List<T> find(@Nullable SqlParam param);

    /**
     * count takes a full SqlParam while countSingleCondition takes one Param; both may be null.
     */
    @SelectProvider(ViewDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int count(@Nullable SqlParam param);

    @SelectProvider(ViewDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    int countSingleCondition(@Nullable  Param param);


    /**
     * Rows come back as column-to-value maps; type goes to the provider with the filter and is
     * used again afterwards to convert each map.
     */
    @SelectProvider(ViewDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    List<Map<String, Object>> listByType(@Nullable SqlParam param, Class<?> type);

    @SelectProvider(ViewDaoProvider.class)
    @Lang(ProviderPlusLanguageDriver.class)
    List<Map<String, Object>> listByTypeCondition(@Nullable Param param, Class<?> type);

    @SelectProvider(value = ViewDaoProvider.class, method = "listOneColumn")
    @Lang(ProviderPlusLanguageDriver.class)
    List<String> listString(@Nullable SqlParam param, String column);

    @SelectProvider(value = ViewDaoProvider.class, method = "listOneColumn")
    @Lang(ProviderPlusLanguageDriver.class)
    List<Long> listLong(@Nullable SqlParam param, String column);

    @SelectProvider(value = ViewDaoProvider.class, method = "listOneColumn")
    @Lang(ProviderPlusLanguageDriver.class)
    List<Integer> listInt(@Nullable SqlParam param, String column);

    @SelectProvider(value = ViewDaoProvider.class, method = "listOneColumn")
    @Lang(ProviderPlusLanguageDriver.class)
    List<Double> listDouble(@Nullable SqlParam param, String column);

    @SelectProvider(value = ViewDaoProvider.class, method = "listOneColumn")
    @Lang(ProviderPlusLanguageDriver.class)
    List<Date> listDate(@Nullable SqlParam param, String column);

    @SelectProvider(value = ViewDaoProvider.class, method = "listOneColumn")
    @Lang(ProviderPlusLanguageDriver.class)
    List<BigDecimal> listBigDecimal(@Nullable SqlParam param, String column);

    @SelectProvider(value = ViewDaoProvider.class, method = "listOneColumn")
    @Lang(ProviderPlusLanguageDriver.class)
    List<BigInteger> listBigInteger(@Nullable SqlParam param, String column);

    default String getString(@Nullable SqlParam param, String column)
    {
        // Starts a thread-bound page with offset 0, limit 1 and count disabled, so the next query
        // returns at most one row and no extra COUNT query runs.
        Page<String> page = PageMethod.offsetPage(0, 1, false);
        listString(param, column);
        // The value is read from the Page, which PageHelper fills with the query result; an empty
        // result gives null rather than an exception.
        return page.isEmpty() ? null : page.get(0);

    }

    default Long getLong(@Nullable SqlParam param, String column)
    {
        // Same one-row pattern as getString, reading a Long column.
        Page<Long> page = PageMethod.offsetPage(0, 1, false);
        listLong(param, column);
        return page.isEmpty() ? null : page.get(0);
    }

    default Integer getInt(@Nullable SqlParam param, String column)
    {
        Page<Integer> page = PageMethod.offsetPage(0, 1, false);
        listInt(param, column);
        return page.isEmpty() ? null : page.get(0);
    }

    default Double getDouble(@Nullable SqlParam param, String column)
    {
        Page<Double> page = PageMethod.offsetPage(0, 1, false);
        listDouble(param, column);
        return page.isEmpty() ? null : page.get(0);
    }

    default Date getDate(@Nullable SqlParam param, String column)
    {
        Page<Date> page = PageMethod.offsetPage(0, 1, false);
        listDate(param, column);
        return page.isEmpty() ? null : page.get(0);
    }

    default BigDecimal getBigDecimal(@Nullable SqlParam param, String column)
    {
        Page<BigDecimal> page = PageMethod.offsetPage(0, 1, false);
        listBigDecimal(param, column);
        return page.isEmpty() ? null : page.get(0);
    }

    default BigInteger getBigInteger(@Nullable SqlParam param, String column)
    {
        // Same one-row pattern, reading a BigInteger column.
        Page<BigInteger> page = PageMethod.offsetPage(0, 1, false);
        listBigInteger(param, column);
        return page.isEmpty() ? null : page.get(0);
    }


    /**
     * Takes the first element of the converted list via GUtils.getFirst; no row limit is set here,
     * so every matching row is fetched and converted unless the caller has started a page.
     */
    @Nullable
    default <R> R getOne(@Nullable SqlParam param, Class<R> type)
    {
        return GUtils.getFirst(list(param, type));
    }

    @Nullable
    default <R> R getOne(@Nullable Param param, Class<R> type)
    {
        return GUtils.getFirst(list(param, type));
    }

    default <R> List<R> list(@Nullable SqlParam param, Class<R> type)
    {
        // Read before the query because PageHelper clears its thread-bound page once the query has
        // run; null when the caller started no page.
        Page<R> page = PageMethod.getLocalPage();
        List<Map<String, Object>> list = listByType(param, type);
        List<R> value = SearchByTypeUtil.list(list, type);
        if (page != null)
        {
            // The interceptor filled the Page with raw maps; replacing its contents with the
            // converted values lets a caller holding the Page, with its paging totals, see typed
            // items.
            page.clear();
            page.addAll(value);
        }
        return value;
    }


    /**
     * Same as the SqlParam overload but filters with a single Param through listByTypeCondition.
     */
    default <R> List<R> list(@Nullable Param param, Class<R> type)
    {
        Page<R> page = PageMethod.getLocalPage();
        List<Map<String, Object>> list = listByTypeCondition(param, type);
        List<R> value = SearchByTypeUtil.list(list, type);
        if (page != null)
        {
            page.clear();
            page.addAll(value);
        }
        return value;
    }

}
