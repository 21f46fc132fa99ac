/*
 * Acts as a Spring DataSource that picks the source of each new connection from a static
 * thread-local Key shared by all instances. With no key, connections come from the default source;
 * with a key, they come from the injected DynamicDataSourceManager by that key's name. A one-shot
 * key set by setDataSource is removed after a single getConnection attempt, even a failed one. A
 * key set by alwaysSetDataSource stays until stopAlwaysSetDataSource() is called.
 */
package com.dalvilix.mybatis.dao.datasource;

import java.io.Closeable;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.AbstractDataSource;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
*
* @description 本框架的多数据源连接获得对象，根据线程中设置的数据源key选择连接来源。
*/
public class RoutingDataSource extends AbstractDataSource implements Closeable,DisposableBean {
	
	private static final Logger slfLog = LoggerFactory.getLogger(RoutingDataSource.class);
	
	@Autowired
	private DynamicDataSourceManager dataSourceManager;
	
	/**
	 * Required and fixed at construction; it is the only source this class closes.
	 */
	private final DataSource defaultDataSource;
	
	/**
	 * 线程本地的数据源key
	 */
	private static ThreadLocal<RoutingDataSource.Key> dataSourceKey = new ThreadLocal<RoutingDataSource.Key>();
	
	/**
	 * dsKey names the entry in the manager. always marks a key that survives connection requests
	 * instead of being cleared after the first one.
	 */
	static class Key{
		public Key(String dsKey){
			this.dsKey = dsKey;
		}
		String dsKey;
		boolean always = false;
	}
	
	public RoutingDataSource(DataSource defaultDataSource) {
		if(defaultDataSource == null) {
			throw new IllegalArgumentException("主数据源参数不能为null！");
		}
		this.defaultDataSource = defaultDataSource;
	}
	
	/**
	 * 设置数据源，下一次获取连接时将使用对应key的数据源，获取连接后该设置会自动清除。
	 * @param key 数据源的key
	 * @throws DataSourceException	重复设置数据源的时候
	 */
	public static void setDataSource(String key) {
		if (TransactionSynchronizationManager.isActualTransactionActive()) {
			slfLog.warn("当前正处于事务状态，执行数据用修改操作可能是无效的，请检查代码逻辑，如果您的逻辑是正确的，可以无视此警告！");
		}
		// Any existing key, one-shot or always, makes this throw, so keys cannot be nested or
		// replaced without clearing the old one first.
		if(dataSourceKey.get() != null) {
			slfLog.error("重复设置了数据源，这可能会导致潜在的代码逻辑错误，请检查！");
			throw new DataSourceException("重复设置了数据源，这可能会导致潜在的代码逻辑错误，请检查！");
		}
		dataSourceKey.set(new Key(key));
		if (slfLog.isInfoEnabled()) {
			slfLog.info("设置了一个新的数据源：[{}]，下一个事务或者非事务情况下下一次数据库连接对象将会改变！", key);
		}
	}
	
	/**
	 * 设置数据源，始终获取指定的数据源连接对象，在操作结束后请手动调用stopAlwaysSetDataSource()
	 * <br>用法：
	 * <br>try {
	 * <br>	RoutingDataSource.alwaysSetDataSource(ds1);
	 * <br>	userService.findUsers(); //根据ds1进行了操作
	 * <br>}finally {
	 * <br>	RoutingDataSource.stopAlwaysSetDataSource(); //手动停止使用指定的数据源
	 * <br>}
	 * @param key 数据源的key
	 */
	public static void alwaysSetDataSource(String key) {
		setDataSource(key);
		// The flag is set only after setDataSource succeeds, so a rejected duplicate leaves the
		// existing key untouched.
		dataSourceKey.get().always = true;
	}
	
	/**
	 * 不再始终获取指定的数据源，alwaysSetDataSource(key)方法的反向操作。
	 */
	public static void stopAlwaysSetDataSource() {
		// Removes any key, including a one-shot key that has not been used yet.
		dataSourceKey.remove();
	}
	
	/**
	 * 清除尚未被取用的一次性key，始终使用的key保留（供MultipartDataSourceAspect在DAO调用结束后使用）
	 */
	static void clearOneShotKey() {
		Key key = dataSourceKey.get();
		if(key != null && !key.always) {
			dataSourceKey.remove();
		}
	}
	
	//不含用户信息获取连接
	@Override
	public Connection getConnection() throws SQLException {
		Key key = null;
		
		try {
			// The key is read inside try so that finally sees it; a one-shot key is cleared even
			// if openConnection throws, for example because the key is not registered.
			key = dataSourceKey.get();
			
			//如果没有指定任何数据源KEY，则获取主数据源连接
			if (key == null) {
				return defaultDataSource.getConnection();
			}
			
			//使用从数据源管理中获取连接
			return dataSourceManager.openConnection(key.dsKey);
		}finally {
			//非始终使用的key在本次获取后移除
			if(key != null && !key.always) {
				dataSourceKey.remove();
			}
		}
	}
	
	//含用户信息获取连接
	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		Key key = null;
		
		try {
			key = dataSourceKey.get();
			
			//如果没有指定任何数据源KEY，则获取主数据源连接
			if (key == null) {
				return defaultDataSource.getConnection(username, password);
			}
			
			//使用从数据源管理中获取连接
			return dataSourceManager.openConnection(key.dsKey, username, password);
			
		}finally {
			//非始终使用的key在本次获取后移除
			if(key != null && !key.always) {
				dataSourceKey.remove();
			}
		}
	}

	/**
	 * 设置当前事务为回滚状态！如果是通过多数据源修改途中出现异常，  想回滚对应的数据源事务，可以手动抛出异常或者手动设置事务回滚！
	 */
	public static void setRollbackOnly() {
		// Requires a transaction bound to the current thread by Spring's transaction aspect;
		// otherwise Spring throws NoTransactionException.
		TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
	}

	/**
	 * Closes only the default source; sources registered with the manager are closed by the
	 * manager's own remove or destroy.
	 */
	@Override
	public void close() throws IOException {
		if(this.defaultDataSource instanceof Closeable) {
			((Closeable)this.defaultDataSource).close();
		}
	}

	@Override
	public void destroy() throws Exception {
		//容器销毁时关闭主数据源
		this.close();
	}

}
