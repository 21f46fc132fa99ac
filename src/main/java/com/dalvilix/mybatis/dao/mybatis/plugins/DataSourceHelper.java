/*
 * Routes MyBatis statements on the current thread to a named data source. setDataSource and the
 * doQuery methods store a ConnectionCache in a ThreadLocal, and the advice around IMybatisDAO
 * methods drops a setDataSource choice after one DAO call but keeps a doQuery one for the whole
 * scope. The interceptor returned by getDataSourceHelperInterceptor swaps in the cache's read-only
 * connection when a statement is prepared, either directly or inside MyBatis's logging proxy, and
 * appends a comment with the key when the SQL is fetched. Static methods work through the instance
 * registered in afterPropertiesSet, so that step must have run before any static call.
 */
package com.dalvilix.mybatis.dao.mybatis.plugins;

import com.dalvilix.mybatis.dao.datasource.DataSourceException;
import com.dalvilix.mybatis.dao.datasource.DynamicDataSourceManager;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.logging.jdbc.ConnectionLogger;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.core.annotation.Order;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Order(10)
@Scope("singleton")
@Aspect
public class DataSourceHelper implements InitializingBean {
    private static final Logger logger = LoggerFactory.getLogger(DataSourceHelper.class);
    /**
     * Set once by afterPropertiesSet; the static methods dereference it.
     */
    private static DataSourceHelper instance;

    @Autowired
    private DynamicDataSourceManager dataSource;
    /**
     * Per-thread choice of data source; no entry means statements run on the connection MyBatis
     * supplies.
     */
    private final ThreadLocal<ConnectionCache> currentDataSource = new ThreadLocal<>();
    private Field sqlField;
    private Field connectionField;
    private DataSourceHelperInterceptor dataSourceHelperInterceptor = new DataSourceHelperInterceptor();

    /**
     * Holds the chosen key and a connection that is opened lazily. inQueryCanNotChange marks a
     * cache created by doQuery, which cannot be switched to another key while it is active.
     */
    class ConnectionCache implements Closeable {
        String key;
        Connection conn;
        final boolean inQueryCanNotChange;


        public ConnectionCache(boolean inQueryCanNotChange) {
            this.inQueryCanNotChange = inQueryCanNotChange;
        }

        public boolean isInQueryCanNotChange() {
            return inQueryCanNotChange;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        /**
         * Opens the connection on the first prepare, marks it read-only, and reuses it for every
         * later statement until close.
         */
        public Connection getConn() throws SQLException {
            if (this.conn == null) {
                Connection conn = dataSource.openConnection(key);
                conn.setReadOnly(true);
                this.conn = conn;
            }
            return this.conn;
        }

        @Override
        public void close() {
            // Only the cache's own connection is closed, and a close error is logged rather than
            // thrown, so it does not replace an exception from the query.
            try {
                if (conn != null && !conn.isClosed()) {
                    conn.close();
                }
            } catch (SQLException e) {
                logger.error("关闭数据与出错：{}", key, e);
            }
        }
    }

    /**
     * Opens BoundSql.sql and ConnectionLogger.connection by reflection; either field missing, or a
     * security manager refusing access, fails bean creation.
     */
    public DataSourceHelper() {
        try {
            sqlField = BoundSql.class.getDeclaredField("sql");
            connectionField = ConnectionLogger.class.getDeclaredField("connection");
        } catch (NoSuchFieldException e) {
            throw new BeanInitializationException("BoundSql类没有sql属性或ConnectionLogger类灭有connection属性，请检查mybatis版本是否符合要求！", e);
        } catch (SecurityException e) {
            throw new BeanInitializationException("存在安全管理器，无法反射获取类属性！", e);
        }

        sqlField.setAccessible(true);
        connectionField.setAccessible(true);
    }

    public DataSourceHelperInterceptor getDataSourceHelperInterceptor() {
        return dataSourceHelperInterceptor;
    }

    /**
     * 为每个对数据库的方法进行代理
     *
     * @param point - 切面
     * @return - 执行结果
     * @Throws Throwable - 执行失败中断
     */
    @Around("execution(* com.dalvilix.mybatis.dao.IMybatisDAO+.*(..))")
    public Object mybatisDaoAround(ProceedingJoinPoint point) throws Throwable {
        // With no cache the call runs unchanged, and a cache without a key is removed first. A
        // setDataSource cache is removed and its connection closed after the call, so that choice
        // covers one DAO call; a doQuery cache survives for the rest of its scope.
        ConnectionCache cache = currentDataSource.get();
        if (cache == null) {
            return point.proceed(point.getArgs());
        } else if (cache.getKey() == null) {
            currentDataSource.remove();
            return point.proceed(point.getArgs());
        } else {
            try {
                return point.proceed(point.getArgs());
            } finally {
                // 当前环境是否允许修改？
                if (!cache.isInQueryCanNotChange()) {
                    currentDataSource.remove();
                    cache.close();
                }
            }
        }
    }

    /**
     * Returns true if a new cache was created and false if an existing unlocked one only had its
     * key replaced; it throws inside a doQuery scope.
     */
    public static boolean setDataSource(String dataSourceKey) {
        return instance.setDataSource0(dataSourceKey, false);
    }

    /**
     * Locks the thread to the key, runs the function, and closes the connection through
     * try-with-resources. The finally clears the ThreadLocal even if the function or close throws.
     * A doQuery nested in another doQuery fails in setDataSource0 because the outer cache is
     * locked.
     */
    private static <T, U, R> R doQuery0(String dataSourceKey, BiFunction<T, U, R> function, T t, U u) {
        instance.setDataSource0(dataSourceKey, true);
        try {
            try (ConnectionCache cache = instance.currentDataSource.get()) {
                if (cache == null) {
                    throw new IllegalArgumentException("指定数据源不存在：" + dataSourceKey);
                } else {
                    return function.apply(t, u);
                }
            }
        } finally {
            instance.currentDataSource.remove();
        }
    }

    /**
     * Each overload adapts its callback to the BiFunction form of doQuery0, and the void forms
     * return null.
     */
    public static void doQuery(String dataSourceKey, Runnable run) {
        doQuery0(dataSourceKey, (a, b) -> {
            a.run();
            return null;
        }, run, null);
    }

    public static <T> void doQuery(String dataSourceKey, Consumer<T> consumer, T t) {
        doQuery0(dataSourceKey, (a, b) -> {
            a.accept(b);
            return null;
        }, consumer, t);
    }

    public static <T, U> void doQuery(String dataSourceKey, BiConsumer<T, U> consumer, T t, U u) {
        doQuery0(dataSourceKey, (a, b) -> {
            consumer.accept(a, b);
            return null;
        }, t, u);
    }

    public static <R> R doQuery(String dataSourceKey, Supplier<R> supplier) {
        return doQuery0(dataSourceKey, (t, u) -> supplier.get(), null, null);
    }

    public static <T, R> R doQuery(String dataSourceKey, Function<T, R> function, T t) {
        return doQuery0(dataSourceKey, (a, b) -> function.apply(a), t, null);
    }

    public static <T, U, R> R doQuery(String dataSourceKey, BiFunction<T, U, R> function, T t, U u) {
        return doQuery0(dataSourceKey, function, t, u);
    }

    /**
     * An unknown key throws DataSourceException before the thread's state is touched.
     */
    private boolean setDataSource0(String dataSourceKey, boolean inQueryCanNotChange) {
        ConnectionCache cache = currentDataSource.get();
        boolean isNew = cache == null;
        if (!dataSource.contains(dataSourceKey)) {
            throw new DataSourceException("指定数据源不存在：" + dataSourceKey);
        } else {
            // A doQuery scope always takes a locked cache of its own, also over an unused
            // setDataSource choice, which would otherwise be dropped after the first DAO call.
            if (isNew || inQueryCanNotChange && !cache.isInQueryCanNotChange()) {
                cache = new ConnectionCache(inQueryCanNotChange);
                currentDataSource.set(cache);
            } else if (cache.isInQueryCanNotChange()) {
                // 当前环境不允许修改数据源
                throw new IllegalStateException("当前环境不允许在对数据源进行修改，可能是因为你正在执行DataSourceHelper.doQuery等相关操作。当前数据源key：" + cache.getKey() + "，要修改的数据源key：" + dataSourceKey);
            }
            cache.setKey(dataSourceKey);
            if (logger.isDebugEnabled()) {
                logger.debug("修改当前操作数据源为，key={}", dataSourceKey);
            }
            return isNew;
        }
    }

    /**
     * Catches both statement preparation, to switch the connection, and SQL retrieval, to tag the
     * SQL.
     */
    @Intercepts({
            @Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class}),
            @Signature(type = StatementHandler.class, method = "getBoundSql", args = {})
    })
    class DataSourceHelperInterceptor implements Interceptor {
        @Override
        public Object intercept(Invocation invocation) throws Throwable {
            // 判断是否指定过切换数据源，没有则直接处理
            ConnectionCache currentCache = currentDataSource.get();
            // Without a choice on this thread both calls pass through untouched.
            if (currentCache == null) {
                return invocation.proceed();
            }
            // 区分prepare与getBoundSql操作
            String methodName = invocation.getMethod().getName();
            Object[] args = invocation.getArgs();

            if (methodName.equals("prepare")) {
                // 处理prepare，首先切换连接，再调用源prepare
                Connection newConn = currentCache.getConn();
                // 目标连接是否可用？
                if (newConn != null) {
                    if (logger.isInfoEnabled()) {
                        logger.info("当前数据库操作使用的数据源被修改，key={}", currentCache.getKey());
                    }
                    // 修改数据源处理
                    boolean setArgs = true;
                    Connection sourceConn = (Connection) args[0];
                    // With statement logging on, MyBatis hands prepare a JDK proxy whose handler
                    // is a ConnectionLogger; swapping its inner connection keeps the logging while
                    // the statement runs on the new connection.
                    boolean isProxy = Proxy.isProxyClass(args[0].getClass());
                    Object inv = null;
                    if (isProxy) {
                        // mybatis日志代理？
                        inv = Proxy.getInvocationHandler(args[0]);
                        if (inv instanceof ConnectionLogger) {
                            setArgs = false;
                        }
                    }
                    if (setArgs) {
                        // 无日志参数
                        args[0] = newConn;
                        return invocation.proceed();
                    } else {
                        // 有日志 -> 修改日志属性
                        connectionField.set(inv, newConn);
                        try {
                            return invocation.proceed();
                        } finally {
                            // 恢复connection日志句柄
                            connectionField.set(inv, sourceConn);
                        }
                    }
                } else {
                    return invocation.proceed();
                }
            } else {
                // 处理getBoundSql方法调用，主要用于打入sql标志
                String key = currentCache.getKey();
                BoundSql sql = (BoundSql) invocation.proceed();
                // 获取成功，且key不是null，修改sql内容
                if (key != null) {
                    signBoundSql(sql, key);
                }
                return sql;
            }
        }

        /**
         * 在sql末尾追加数据源key标记
         */
        private void signBoundSql(BoundSql sql, String key) throws IllegalAccessException {
            String sign = " /* " + key + " */ ";
            sqlField.set(sql, sql.getSql() + sign);
        }

        @Override
        public Object plugin(Object target) {
            // Only StatementHandler targets are wrapped; other MyBatis components are returned as
            // given.
            if (target instanceof StatementHandler) {
                return Plugin.wrap(target, this);
            } else {
                return target;
            }
        }

    }

    /**
     * 回滚事务
     */
    public static void setRollbackOnly() {
        // Marks the current Spring transaction for rollback; Spring throws if the thread has no
        // active transaction.
        TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // A second bean of this class fails initialization, so the first instance stays the one
        // used by the static methods.
        if (instance != null) {
            throw new BeanInitializationException("DataSourceHelper应当是单例的，但是却被创建了两次");
        }
        logger.info("====> 已启用 DataSourceHelper 多数据源mybatis插件，可以使用本类实现多数据源切换操作（仅查询）");
        instance = this;
    }
}
