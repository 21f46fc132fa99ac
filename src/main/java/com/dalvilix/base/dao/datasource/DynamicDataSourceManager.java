package com.dalvilix.base.dao.datasource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

import javax.sql.DataSource;

import org.springframework.lang.Nullable;

/**
 * &emsp;一个管理动态数据源(全局)的管理接口。
 */
public interface DynamicDataSourceManager {


    /**
     * <h1>注册一个新的在运行中的数据源。key已存在时返回false。</h1>
     *
     * @param key  数据源的唯一标识
     * @param dataSource 外部的数据源
     *
     * @return 注册当前数据源的结果，false代表失败
     */
    boolean register(String key, DataSource dataSource);

    /**
     * <h1>删除已注册的数据源。一般不建议删除运行中的数据源。当且仅当不用此数据源的时候才可以删除。</h1>
     *
     * @param key
     *            数据源的唯一标识
     * @return 删除数据源结果。false代表未删除。
     */
    boolean remove(@Nullable String key);

    /**
     * <h1>当前是否包含指定名称的数据源</h1>
     */
    boolean contains(@Nullable String key);

    /**
     * <h1>获取所有key，返回一个集合对象。</h1>
     */
    Set<String> getCurrentKeys();


    /**
     * <h1>从指定key的数据源获取一个数据库连接。</h1>
     */
    Connection openConnection(String key) throws SQLException;


    /**
     * <h1>使用指定的用户名和密码，从指定key的数据源获取一个数据库连接。</h1>
     */
    Connection openConnection(String key, String username, String password) throws SQLException;
}
