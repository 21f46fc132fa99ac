/*
 * Hands out connections from a fixed default DataSource unless the calling thread has first named
 * a source with setDataSource; in that case the connection comes from the injected
 * DynamicDataSourceManager. The chosen key is held in a static ThreadLocal shared by all
 * instances. Every getConnection call clears it, whether it succeeds or throws, so each
 * setDataSource routes exactly one connection request on that thread.
 */
package com.dalvilix.base.dao.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.AbstractDataSource;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * <h1>表示一个可以按线程动态切换数据源的类</h1>
 */
public class RoutingDataSource extends AbstractDataSource {

    private final static Logger slfLog = LoggerFactory.getLogger(RoutingDataSource.class);

    /**
     * Injected by Spring after construction and consulted only when a key is set, so if it is
     * missing, only routed requests fail.
     */
    @Autowired
    private DynamicDataSourceManager dataSourceManager;

    // 默认的数据源
    private final DataSource defaultDataSource;

    // 当前线程的数据源的key
    private static ThreadLocal<String> dataSourceKey = new ThreadLocal<>();

    public RoutingDataSource(DataSource defaultDataSource) {
        if(defaultDataSource==null){
            throw new IllegalArgumentException("主数据源参数不能为null！");
        }
        this.defaultDataSource = defaultDataSource;
    }

    /**
     * <h1>设置当前线程下一次获取连接时使用的动态数据源的注册Key。</h1>
     *
     * @param key
     */
    public static void setDataSource(String key) {
        // 如果重复设置数据源，那么后面的一次将会覆盖上一次的设定，造成数据源对象的错乱现象。一般情况下是因为程序写的问题所导致的。
        if(dataSourceKey.get()!=null) {
            if(slfLog.isErrorEnabled()) {
                slfLog.error("重复设置了数据源，这可能会导致潜在的代码逻辑错误，请检查！");
            }
            // A key left by an earlier call and not yet used by getConnection makes a second call
            // fail instead of overwriting it. Setting a key, connecting and then setting another
            // key is fine.
            throw new DataSourceException("重复设置了数据源，这可能会导致潜在的代码逻辑错误，请检查！");
        }
        // A null key is stored as no key, so the next connection comes from the default source.
        dataSourceKey.set(key);
        if(slfLog.isInfoEnabled()) {
            slfLog.info("设置了一个新的数据源：[{}]，下一个事务或者非事务情况下下一次数据库连接对象将会改变！",key);
        }
    }

    /**
     * <h1>获取当前的数据库连接对象。设置了key时从动态数据源管理器获取，否则使用默认数据源；调用后清除当前线程的key。</h1>
     * @return 当前合适的数据库连接对象
     */
    @Override
    public Connection getConnection() throws SQLException {
        try {
            String key = dataSourceKey.get();
            // 当前未设置dataSourceKey那么就直接返回主数据源连接
            if(key == null){
                return defaultDataSource.getConnection();
            }else {
                // 设置了key那么你就去找外部数据源管理器去，找不到那就抛异常
                return dataSourceManager.openConnection(key);
            }
        }finally {
            // Clearing in finally means an unknown key, which makes the manager throw, does not
            // leave the thread routed for later requests.
            dataSourceKey.remove();
        }
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        try {
            String key = dataSourceKey.get();
            // 当前未设置dataSourceKey那么就直接返回主数据源连接
            if(key == null){
                // The same credentials go to whichever source is chosen, the default or the named
                // one.
                return defaultDataSource.getConnection(username,password);
            }else {
                // 设置了key那么你就去找外部数据源管理器去，找不到那就抛异常
                return dataSourceManager.openConnection(key, username, password);
            }
        }finally {
            dataSourceKey.remove();
        }
    }

    /**
     * <h1>将当前事务标记为仅回滚</h1>
     */
    public static void setRollbackOnly(){
        // This needs a transaction managed by Spring's transaction interceptor on the current
        // thread; without one, currentTransactionStatus throws.
        TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
    }


}
