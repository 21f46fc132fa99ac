/*
 * Pooled JDBC data source that behaves exactly like Druid's DruidDataSource except in two places:
 * autoAddFilters appends a caller's filters straight onto the inherited filter list, and
 * setMaxEvictableIdleTimeMillis keeps a value even when the superclass setter rejects it. Every
 * other method re-declares an inherited setter or getter and only forwards to super with the same
 * arguments, so validation, defaults and side effects stay those of the superclass. The setters
 * write inherited state that the getters near the end read back, so a value stored through the
 * fallback is what getMaxEvictableIdleTimeMillis later returns. The class is package-private, so
 * only code in this package can create it.
 */
package com.dalvilix.mybatis.config;

import com.alibaba.druid.filter.Filter;
import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceStatLogger;
import com.alibaba.druid.pool.ExceptionSorter;
import com.alibaba.druid.pool.ValidConnectionChecker;

import java.io.PrintWriter;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;

import javax.management.ObjectName;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

/**
 * 包装了Druid，可向配置中加入过滤器
 */
class DruidDataSourceWrapperPlus extends DruidDataSource {

	/**
	 * Appends each filter of the given list to the inherited filters field, after any filters
	 * already there. Nothing is deduplicated, so a filter passed twice, or one already configured,
	 * appears twice in the list. An empty list changes nothing, and a null list fails inside
	 * addAll with NullPointerException. The filters go in directly, unlike setProxyFilters below,
	 * which goes through the superclass setter.
	 */
	public void autoAddFilters(List<Filter> filters) {
		super.filters.addAll(filters);
	}

	/**
	 * When the superclass setter throws IllegalArgumentException, the exception is swallowed and
	 * the value is written directly into the inherited field, so the call never fails for that
	 * reason and the rejected value is kept. Example: if super rejects 10000,
	 * maxEvictableIdleTimeMillis still becomes 10000 and getMaxEvictableIdleTimeMillis returns
	 * 10000. Exceptions of any other type still reach the caller.
	 */
	@Override
	public void setMaxEvictableIdleTimeMillis(long maxEvictableIdleTimeMillis) {
		try {
			super.setMaxEvictableIdleTimeMillis(maxEvictableIdleTimeMillis);
		} catch (IllegalArgumentException ignore) {
			super.maxEvictableIdleTimeMillis = maxEvictableIdleTimeMillis;
		}
	}
	/**
	 * Each override from here down to the getters only calls the superclass method of the same
	 * name with the same argument. It adds no check and no state, so range checks, thrown
	 * exceptions and any effect on a pool that is already running are exactly those of
	 * DruidDataSource.
	 */
	@Override
	public void setAsyncInit(boolean asyncInit) {
		super.setAsyncInit(asyncInit);
	}
	
	@Override
	public void setKillWhenSocketReadTimeout(boolean killWhenSocketTimeOut) {
		super.setKillWhenSocketReadTimeout(killWhenSocketTimeOut);
	}

	@Override
	public void setUseGlobalDataSourceStat(boolean useGlobalDataSourceStat) {
		super.setUseGlobalDataSourceStat(useGlobalDataSourceStat);
	}

	@Override
	public void setKeepAlive(boolean keepAlive) {
		super.setKeepAlive(keepAlive);
	}

	@Override
	public void setResetStatEnable(boolean resetStatEnable) {
		super.setResetStatEnable(resetStatEnable);
	}

	@Override
	public void setEnable(boolean enable) {
		super.setEnable(enable);
	}

	@Override
	public void setPoolPreparedStatements(boolean value) {
		super.setPoolPreparedStatements(value);
	}

	/**
	 * Upper pool size. Together with setMinIdle, setMaxIdle and setInitialSize further down, any
	 * check that these sizes agree with each other is done by the superclass, and nothing here
	 * changes the order in which they are applied.
	 */
	@Override
	public void setMaxActive(int maxActive) {
		super.setMaxActive(maxActive);
	}
	
	/**
	 * The Properties object is handed on as given; whether it is copied or kept by reference is
	 * decided by the superclass, and getConnectProperties below returns whatever the superclass
	 * holds.
	 */
	@Override
	public void setConnectProperties(Properties properties) {
		super.setConnectProperties(properties);
	}

	@Override
	public void setLogDifferentThread(boolean logDifferentThread) {
		super.setLogDifferentThread(logDifferentThread);
	}

	@Override
	public void setCheckExecuteTime(boolean checkExecuteTime) {
		super.setCheckExecuteTime(checkExecuteTime);
	}

	@Override
	public void setUseLocalSessionState(boolean useLocalSessionState) {
		super.setUseLocalSessionState(useLocalSessionState);
	}

	@Override
	public void setStatLogger(DruidDataSourceStatLogger statLogger) {
		super.setStatLogger(statLogger);
	}

	/**
	 * Interval for periodic statistics logging, paired with the logger set through setStatLogger
	 * above; both values are stored by the superclass only.
	 */
	@Override
	public void setTimeBetweenLogStatsMillis(long timeBetweenLogStatsMillis) {
		super.setTimeBetweenLogStatsMillis(timeBetweenLogStatsMillis);
	}

	@Override
	public void setOracle(boolean isOracle) {
		super.setOracle(isOracle);
	}

	@Override
	public void setUseUnfairLock(boolean useUnfairLock) {
		super.setUseUnfairLock(useUnfairLock);
	}

	@Override
	public void setUseOracleImplicitCache(boolean useOracleImplicitCache) {
		super.setUseOracleImplicitCache(useOracleImplicitCache);
	}

	/**
	 * Transaction timeout and, further down, the transaction threshold are both forwarded without
	 * any unit conversion, so the caller must supply the units the superclass expects.
	 */
	@Override
	public void setTransactionQueryTimeout(int transactionQueryTimeout) {
		super.setTransactionQueryTimeout(transactionQueryTimeout);
	}

	@Override
	public void setDupCloseLogEnable(boolean dupCloseLogEnable) {
		super.setDupCloseLogEnable(dupCloseLogEnable);
	}

	@Override
	public void setObjectName(ObjectName objectName) {
		super.setObjectName(objectName);
	}

	@Override
	public void setTransactionThresholdMillis(long transactionThresholdMillis) {
		super.setTransactionThresholdMillis(transactionThresholdMillis);
	}

	@Override
	public void setBreakAfterAcquireFailure(boolean breakAfterAcquireFailure) {
		super.setBreakAfterAcquireFailure(breakAfterAcquireFailure);
	}

	/**
	 * Retry count on connection errors. It works together with setTimeBetweenConnectErrorMillis
	 * and setBreakAfterAcquireFailure; all three only forward, so how they combine is left to the
	 * superclass.
	 */
	@Override
	public void setConnectionErrorRetryAttempts(int connectionErrorRetryAttempts) {
		super.setConnectionErrorRetryAttempts(connectionErrorRetryAttempts);
	}

	/**
	 * Per-connection statement cache size, related to setPoolPreparedStatements above and
	 * setMaxOpenPreparedStatements below; none of them is cross-checked here.
	 */
	@Override
	public void setMaxPoolPreparedStatementPerConnectionSize(int maxPoolPreparedStatementPerConnectionSize) {
		super.setMaxPoolPreparedStatementPerConnectionSize(maxPoolPreparedStatementPerConnectionSize);
	}

	@Override
	public void setSharePreparedStatements(boolean sharePreparedStatements) {
		super.setSharePreparedStatements(sharePreparedStatements);
	}

	/**
	 * A checker can be given either as an instance here or as a class name in the next method. The
	 * class-name form declares throws Exception and catches nothing, so a failure while loading
	 * the class reaches the caller, unlike the fallback in setMaxEvictableIdleTimeMillis.
	 */
	@Override
	public void setValidConnectionChecker(ValidConnectionChecker validConnectionChecker) {
		super.setValidConnectionChecker(validConnectionChecker);
	}

	@Override
	public void setValidConnectionCheckerClassName(String validConnectionCheckerClass) throws Exception {
		super.setValidConnectionCheckerClassName(validConnectionCheckerClass);
	}

	@Override
	public void setDbType(String dbType) {
		super.setDbType(dbType);
	}

	public void setConnectionInitSqls(List<String> connectionInitSqls) {
		super.setConnectionInitSqls(connectionInitSqls);
	}

	@Override
	public void setTimeBetweenConnectErrorMillis(long timeBetweenConnectErrorMillis) {
		super.setTimeBetweenConnectErrorMillis(timeBetweenConnectErrorMillis);
	}

	@Override
	public void setMaxOpenPreparedStatements(int maxOpenPreparedStatements) {
		super.setMaxOpenPreparedStatements(maxOpenPreparedStatements);
	}

	@Override
	public void setLogAbandoned(boolean logAbandoned) {
		super.setLogAbandoned(logAbandoned);
	}

	/**
	 * The abandoned timeout has two forms, seconds here and milliseconds in the next method. Both
	 * forward unchanged, so how the two values relate to each other is decided by the superclass.
	 */
	@Override
	public void setRemoveAbandonedTimeout(int removeAbandonedTimeout) {
		super.setRemoveAbandonedTimeout(removeAbandonedTimeout);
	}

	@Override
	public void setRemoveAbandonedTimeoutMillis(long removeAbandonedTimeoutMillis) {
		super.setRemoveAbandonedTimeoutMillis(removeAbandonedTimeoutMillis);
	}

	@Override
	public void setRemoveAbandoned(boolean removeAbandoned) {
		super.setRemoveAbandoned(removeAbandoned);
	}

	/**
	 * This setter has no IllegalArgumentException fallback like setMaxEvictableIdleTimeMillis, so
	 * any exception the superclass throws for this value reaches the caller.
	 */
	@Override
	public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
		super.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
	}

	@Override
	public void setKeepAliveBetweenTimeMillis(long keepAliveBetweenTimeMillis) {
		super.setKeepAliveBetweenTimeMillis(keepAliveBetweenTimeMillis);
	}

	@Override
	public void setPhyTimeoutMillis(long phyTimeoutMillis) {
		super.setPhyTimeoutMillis(phyTimeoutMillis);
	}

	@Override
	public void setPhyMaxUseCount(long phyMaxUseCount) {
		super.setPhyMaxUseCount(phyMaxUseCount);
	}

	@Override
	public void setNumTestsPerEvictionRun(int numTestsPerEvictionRun) {
		super.setNumTestsPerEvictionRun(numTestsPerEvictionRun);
	}

	/**
	 * Eviction run interval; it is used together with the idle limits and
	 * setNumTestsPerEvictionRun above, and all of them are stored only by the superclass.
	 */
	@Override
	public void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
		super.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
	}

	@Override
	public void setMaxWaitThreadCount(int maxWaithThreadCount) {
		super.setMaxWaitThreadCount(maxWaithThreadCount);
	}

	/**
	 * Validation query and its timeout are used together with the testOnBorrow, testOnReturn and
	 * testWhileIdle flags below; none of them is checked against the others here.
	 */
	@Override
	public void setValidationQuery(String validationQuery) {
		super.setValidationQuery(validationQuery);
	}

	@Override
	public void setValidationQueryTimeout(int validationQueryTimeout) {
		super.setValidationQueryTimeout(validationQueryTimeout);
	}

	@Override
	public void setAccessToUnderlyingConnectionAllowed(boolean accessToUnderlyingConnectionAllowed) {
		super.setAccessToUnderlyingConnectionAllowed(accessToUnderlyingConnectionAllowed);
	}

	@Override
	public void setTestOnBorrow(boolean testOnBorrow) {
		super.setTestOnBorrow(testOnBorrow);
	}

	@Override
	public void setTestOnReturn(boolean testOnReturn) {
		super.setTestOnReturn(testOnReturn);
	}

	@Override
	public void setTestWhileIdle(boolean testWhileIdle) {
		super.setTestWhileIdle(testWhileIdle);
	}

	@Override
	public void setDefaultAutoCommit(boolean defaultAutoCommit) {
		super.setDefaultAutoCommit(defaultAutoCommit);
	}

	/**
	 * The boxed Boolean, and the Integer in the next setter, let null reach the superclass
	 * unchanged, so an unset read-only default or isolation level is represented by whatever the
	 * superclass does with null.
	 */
	@Override
	public void setDefaultReadOnly(Boolean defaultReadOnly) {
		super.setDefaultReadOnly(defaultReadOnly);
	}

	@Override
	public void setDefaultTransactionIsolation(Integer defaultTransactionIsolation) {
		super.setDefaultTransactionIsolation(defaultTransactionIsolation);
	}

	@Override
	public void setDefaultCatalog(String defaultCatalog) {
		super.setDefaultCatalog(defaultCatalog);
	}

	/**
	 * Password and user callbacks are passed on as given; they are stored next to the plain
	 * credentials set further down.
	 */
	@Override
	public void setPasswordCallback(PasswordCallback passwordCallback) {
		super.setPasswordCallback(passwordCallback);
	}

	@Override
	public void setUserCallback(NameCallback userCallback) {
		super.setUserCallback(userCallback);
	}

	@Override
	public void setInitVariants(boolean initVariants) {
		super.setInitVariants(initVariants);
	}

	@Override
	public void setInitGlobalVariants(boolean initGlobalVariants) {
		super.setInitGlobalVariants(initGlobalVariants);
	}

	@Override
	public void setQueryTimeout(int seconds) {
		super.setQueryTimeout(seconds);
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	@Override
	public void setMaxWait(long maxWaitMillis) {
		super.setMaxWait(maxWaitMillis);
	}

	@Override
	public void setNotFullTimeoutRetryCount(int notFullTimeoutRetryCount) {
		super.setNotFullTimeoutRetryCount(notFullTimeoutRetryCount);
	}

	@Override
	public void setMinIdle(int value) {
		super.setMinIdle(value);
	}

	@Override
	public void setMaxIdle(int maxIdle) {
		super.setMaxIdle(maxIdle);
	}

	@Override
	public void setInitialSize(int initialSize) {
		super.setInitialSize(initialSize);
	}

	/**
	 * Credentials and connection target are forwarded unchanged and are read back through
	 * getUsername, getPassword, getUrl and getDriverClassName below.
	 */
	@Override
	public void setUsername(String username) {
		super.setUsername(username);
	}

	@Override
	public void setPassword(String password) {
		super.setPassword(password);
	}

	@Override
	public void setUrl(String jdbcUrl) {
		super.setUrl(jdbcUrl);
	}

	@Override
	public void setDriverClassName(String driverClass) {
		super.setDriverClassName(driverClass);
	}

	@Override
	public void setDriverClassLoader(ClassLoader driverClassLoader) {
		super.setDriverClassLoader(driverClassLoader);
	}

	/**
	 * The SQLException declared by the superclass passes through to the caller, because this
	 * override catches nothing.
	 */
	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		super.setLogWriter(out);
	}

	@Override
	public void setLoginTimeout(int seconds) {
		super.setLoginTimeout(seconds);
	}

	@Override
	public void setDriver(Driver driver) {
		super.setDriver(driver);
	}

	/**
	 * An exception sorter can be set in three ways: as an instance here, by class name (throws
	 * Exception), or by String (throws SQLException). Each form forwards, and its checked
	 * exception reaches the caller.
	 */
	@Override
	public void setExceptionSorter(ExceptionSorter exceptionSoter) {
		super.setExceptionSorter(exceptionSoter);
	}

	@Override
	public void setExceptionSorterClassName(String exceptionSorter) throws Exception {
		super.setExceptionSorterClassName(exceptionSorter);
	}

	@Override
	public void setExceptionSorter(String exceptionSorter) throws SQLException {
		super.setExceptionSorter(exceptionSorter);
	}

	/**
	 * Replaces the proxy filters through the superclass setter, whereas autoAddFilters above
	 * appends to the filters field directly.
	 */
	@Override
	public void setProxyFilters(List<Filter> filters) {
		super.setProxyFilters(filters);
	}

	@Override
	public void setClearFiltersEnable(boolean clearFiltersEnable) {
		super.setClearFiltersEnable(clearFiltersEnable);
	}

	@Override
	public void setAsyncCloseConnectionEnable(boolean asyncCloseConnectionEnable) {
		super.setAsyncCloseConnectionEnable(asyncCloseConnectionEnable);
	}

	/**
	 * Create and destroy schedulers are supplied from outside and forwarded unchanged; the class
	 * does not create or shut down any executor itself.
	 */
	@Override
	public void setCreateScheduler(ScheduledExecutorService createScheduler) {
		super.setCreateScheduler(createScheduler);
	}

	@Override
	public void setDestroyScheduler(ScheduledExecutorService destroyScheduler) {
		super.setDestroyScheduler(destroyScheduler);
	}

	@Override
	public void setMaxCreateTaskCount(int maxCreateTaskCount) {
		super.setMaxCreateTaskCount(maxCreateTaskCount);
	}

	@Override
	public void setFailFast(boolean failFast) {
		super.setFailFast(failFast);
	}

	@Override
	public void setOnFatalErrorMaxActive(int onFatalErrorMaxActive) {
		super.setOnFatalErrorMaxActive(onFatalErrorMaxActive);
	}

	@Override
	public void setInitExceptionThrow(boolean initExceptionThrow) {
		super.setInitExceptionThrow(initExceptionThrow);
	}

	/**
	 * Getters from here on return the superclass value unchanged. This one also reports a value
	 * stored through the IllegalArgumentException fallback in setMaxEvictableIdleTimeMillis.
	 */
	@Override
	public long getMaxEvictableIdleTimeMillis() {
		return super.getMaxEvictableIdleTimeMillis();
	}

	@Override
	public boolean isAsyncInit() {
		return super.isAsyncInit();
	}

	@Override
	public boolean isKillWhenSocketReadTimeout() {
		return super.isKillWhenSocketReadTimeout();
	}

	@Override
	public boolean isUseLocalSessionState() {
		return super.isUseLocalSessionState();
	}

	@Override
	public DruidDataSourceStatLogger getStatLogger() {
		return super.getStatLogger();
	}

	@Override
	public long getTimeBetweenLogStatsMillis() {
		return super.getTimeBetweenLogStatsMillis();
	}

	@Override
	public boolean isOracle() {
		return super.isOracle();
	}

	@Override
	public boolean isUseUnfairLock() {
		return super.isUseUnfairLock();
	}

	@Override
	public boolean isUseOracleImplicitCache() {
		return super.isUseOracleImplicitCache();
	}

	@Override
	public int getTransactionQueryTimeout() {
		return super.getTransactionQueryTimeout();
	}

	@Override
	public boolean isDupCloseLogEnable() {
		return super.isDupCloseLogEnable();
	}

	@Override
	public ObjectName getObjectName() {
		return super.getObjectName();
	}

	@Override
	public long getTransactionThresholdMillis() {
		return super.getTransactionThresholdMillis();
	}

	@Override
	public boolean isBreakAfterAcquireFailure() {
		return super.isBreakAfterAcquireFailure();
	}

	@Override
	public int getConnectionErrorRetryAttempts() {
		return super.getConnectionErrorRetryAttempts();
	}

	@Override
	public int getMaxPoolPreparedStatementPerConnectionSize() {
		return super.getMaxPoolPreparedStatementPerConnectionSize();
	}

	@Override
	public boolean isSharePreparedStatements() {
		return super.isSharePreparedStatements();
	}

	@Override
	public ValidConnectionChecker getValidConnectionChecker() {
		return super.getValidConnectionChecker();
	}

	@Override
	public String getValidConnectionCheckerClassName() {
		return super.getValidConnectionCheckerClassName();
	}

	@Override
	public String getDbType() {
		return super.getDbType();
	}

	/**
	 * Returns a Collection typed as Collection<String>, even though setConnectionInitSqls above
	 * takes a List<String>.
	 */
	@Override
	public Collection<String> getConnectionInitSqls() {
		return super.getConnectionInitSqls();
	}

	@Override
	public long getTimeBetweenConnectErrorMillis() {
		return super.getTimeBetweenConnectErrorMillis();
	}

	@Override
	public int getMaxOpenPreparedStatements() {
		return super.getMaxOpenPreparedStatements();
	}

	@Override
	public boolean isLogAbandoned() {
		return super.isLogAbandoned();
	}

	@Override
	public int getRemoveAbandonedTimeout() {
		return super.getRemoveAbandonedTimeout();
	}

	@Override
	public long getRemoveAbandonedTimeoutMillis() {
		return super.getRemoveAbandonedTimeoutMillis();
	}

	@Override
	public boolean isRemoveAbandoned() {
		return super.isRemoveAbandoned();
	}

	@Override
	public long getMinEvictableIdleTimeMillis() {
		return super.getMinEvictableIdleTimeMillis();
	}

	@Override
	public long getKeepAliveBetweenTimeMillis() {
		return super.getKeepAliveBetweenTimeMillis();
	}

	@Override
	public long getPhyTimeoutMillis() {
		return super.getPhyTimeoutMillis();
	}

	@Override
	public long getPhyMaxUseCount() {
		return super.getPhyMaxUseCount();
	}

	@Override
	public int getNumTestsPerEvictionRun() {
		return super.getNumTestsPerEvictionRun();
	}

	@Override
	public long getTimeBetweenEvictionRunsMillis() {
		return super.getTimeBetweenEvictionRunsMillis();
	}

	@Override
	public int getMaxWaitThreadCount() {
		return super.getMaxWaitThreadCount();
	}

	@Override
	public String getValidationQuery() {
		return super.getValidationQuery();
	}

	@Override
	public int getValidationQueryTimeout() {
		return super.getValidationQueryTimeout();
	}

	@Override
	public boolean isAccessToUnderlyingConnectionAllowed() {
		return super.isAccessToUnderlyingConnectionAllowed();
	}

	@Override
	public boolean isTestOnBorrow() {
		return super.isTestOnBorrow();
	}

	@Override
	public boolean isTestOnReturn() {
		return super.isTestOnReturn();
	}

	@Override
	public boolean isTestWhileIdle() {
		return super.isTestWhileIdle();
	}

	@Override
	public boolean isDefaultAutoCommit() {
		return super.isDefaultAutoCommit();
	}

	@Override
	public Boolean getDefaultReadOnly() {
		return super.getDefaultReadOnly();
	}

	@Override
	public Integer getDefaultTransactionIsolation() {
		return super.getDefaultTransactionIsolation();
	}

	@Override
	public String getDefaultCatalog() {
		return super.getDefaultCatalog();
	}

	@Override
	public PasswordCallback getPasswordCallback() {
		return super.getPasswordCallback();
	}

	@Override
	public NameCallback getUserCallback() {
		return super.getUserCallback();
	}

	@Override
	public boolean isInitVariants() {
		return super.isInitVariants();
	}

	@Override
	public boolean isInitGlobalVariants() {
		return super.isInitGlobalVariants();
	}

	@Override
	public int getQueryTimeout() {
		return super.getQueryTimeout();
	}

	@Override
	public String getName() {
		return super.getName();
	}

	@Override
	public boolean isPoolPreparedStatements() {
		return super.isPoolPreparedStatements();
	}

	@Override
	public long getMaxWait() {
		return super.getMaxWait();
	}

	@Override
	public int getNotFullTimeoutRetryCount() {
		return super.getNotFullTimeoutRetryCount();
	}

	@Override
	public int getMinIdle() {
		return super.getMinIdle();
	}

	@Override
	public int getMaxIdle() {
		return super.getMaxIdle();
	}

	@Override
	public int getInitialSize() {
		return super.getInitialSize();
	}

	@Override
	public int getMaxActive() {
		return super.getMaxActive();
	}

	@Override
	public String getUsername() {
		return super.getUsername();
	}

	@Override
	public String getPassword() {
		return super.getPassword();
	}

	@Override
	public Properties getConnectProperties() {
		return super.getConnectProperties();
	}

	@Override
	public String getUrl() {
		return super.getUrl();
	}

	@Override
	public String getDriverClassName() {
		return super.getDriverClassName();
	}

	@Override
	public ClassLoader getDriverClassLoader() {
		return super.getDriverClassLoader();
	}

	/**
	 * Declares no SQLException, unlike setLogWriter above, and returns the writer the superclass
	 * holds.
	 */
	@Override
	public PrintWriter getLogWriter() {
		return super.getLogWriter();
	}

	@Override
	public int getLoginTimeout() {
		return super.getLoginTimeout();
	}

	@Override
	public Driver getDriver() {
		return super.getDriver();
	}

	@Override
	public ExceptionSorter getExceptionSorter() {
		return super.getExceptionSorter();
	}

	@Override
	public String getExceptionSorterClassName() {
		return super.getExceptionSorterClassName();
	}

	@Override
	public List<Filter> getProxyFilters() {
		return super.getProxyFilters();
	}

	@Override
	public boolean isClearFiltersEnable() {
		return super.isClearFiltersEnable();
	}

	@Override
	public boolean isAsyncCloseConnectionEnable() {
		return super.isAsyncCloseConnectionEnable();
	}

	@Override
	public ScheduledExecutorService getCreateScheduler() {
		return super.getCreateScheduler();
	}

	@Override
	public ScheduledExecutorService getDestroyScheduler() {
		return super.getDestroyScheduler();
	}

	@Override
	public int getMaxCreateTaskCount() {
		return super.getMaxCreateTaskCount();
	}

	@Override
	public boolean isFailFast() {
		return super.isFailFast();
	}

	@Override
	public int getOnFatalErrorMaxActive() {
		return super.getOnFatalErrorMaxActive();
	}

	@Override
	public boolean isInitExceptionThrow() {
		return super.isInitExceptionThrow();
	}

	@Override
	public boolean isUseGlobalDataSourceStat() {
		return super.isUseGlobalDataSourceStat();
	}

	@Override
	public boolean isEnable() {
		return super.isEnable();
	}

	@Override
	public boolean isKeepAlive() {
		return super.isKeepAlive();
	}

	@Override
	public boolean isResetStatEnable() {
		return super.isResetStatEnable();
	}

	@Override
	public boolean isLogDifferentThread() {
		return super.isLogDifferentThread();
	}

	@Override
	public boolean isCheckExecuteTime() {
		return super.isCheckExecuteTime();
	}
}
