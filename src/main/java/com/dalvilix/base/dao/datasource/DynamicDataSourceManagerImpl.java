/*
 * Keeps a registry of named DataSource objects in a ConcurrentHashMap, opens connections from them
 * by name, and closes a source when it is removed. register and remove are synchronized on the
 * instance, so register's check and put cannot let two callers add the same key. Lookups in
 * openConnection, contains and getCurrentKeys go to the map without that lock. Closing uses
 * Closeable when the source implements it; otherwise a no-argument close method is found by
 * reflection. Registration runs the same reflective lookup, but only to give an early warning.
 */
package com.dalvilix.base.dao.datasource;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认的数据源管理器的实现(以ConcurrentHashMap作为数据存储)
 *
 */
public class DynamicDataSourceManagerImpl implements DynamicDataSourceManager {

	private static final Logger logger = LoggerFactory.getLogger(DynamicDataSourceManagerImpl.class);

	/**
	 * ConcurrentHashMap rejects null keys and values, which is why register throws on null and
	 * remove and contains return early.
	 */
	private Map<String, DataSource> dataSources = new ConcurrentHashMap<>();

	public DynamicDataSourceManagerImpl() {
		logger.info("====> 已启用 DynamicDataSourceManagerImpl 多数据源管理器！可以注入DynamicDataSourceManager接口bean进行多数据源管理操作！");
	}

	/**
	 * &emsp;注意！key和数据源对象都不能为null！否则会抛出NullPointerException！
	 *
	 * @param key
	 *            数据源的唯一标识
	 * @param dataSource
	 *            外部数据源
	 *
	 * @see com.dalvilix.base.dao.datasource.DynamicDataSourceManager#register(java.lang.String,
	 *      javax.sql.DataSource)
	 */
	@Override
	public synchronized boolean register(String key, DataSource dataSource) {
		if(key==null || dataSource==null) {
			throw new NullPointerException("key或dataSource不能为null！");
		}
		// The close-method scan runs only when warn logging is enabled, and its result only
		// chooses whether to log; it never blocks registration.
		if(logger.isWarnEnabled()) {
			Method method = getCloseMethod(dataSource);
			if(method==null) {
				logger.warn("\n【警告】 - key=[{}] 的 [{}] 类的数据源对象没有close方法，这可能导致在关闭数据源的时候会造成无法回收内存泄漏的情况。请确保你的程序是否正确！",key,dataSource.getClass().getName());
			}
		}
		// On a duplicate key the existing source stays in place, and the new source is neither
		// stored nor closed.
		if (dataSources.containsKey(key)) {
			return false;
		}
		dataSources.put(key, dataSource);
		return true;
	}

	/**
	 * 删除dataSources中存在的指定key的DataSource引用，并且将其直接关闭。
	 *
	 * 如果方法调用结束后result为false，表示未销毁数据源对象(因为不存在)。
	 *
	 * @see com.dalvilix.base.dao.datasource.DynamicDataSourceManager#remove(java.lang.String)
	 */
	@Override
	public synchronized boolean remove(String key) {
		if(key==null) {
			return false;
		}
		// 移除连接池数据源对象
		DataSource dataSource = dataSources.remove(key);
		// The entry is already gone before closing starts, so the key is free again even if
		// closing fails; such failures are only logged and the method still returns true.
		if(dataSource==null) {
			return false;
		}else {
			// 判断实现类是否实现Closeable
			if(dataSource instanceof Closeable) {
				try {
					((Closeable)dataSource).close();
				} catch (IOException e) {
					// 如果关闭Closeable出现异常
					if(logger.isErrorEnabled()) {
						logger.error("关闭dataSource出错[{}],key={}", dataSource.getClass().getName(), key,  e);
					}
				}
			}else {
				// 如果并没有实现Closeable接口那么就尝试用反射查找close方法进行关闭。
				closeDataSourceByCloseMethod(key,dataSource);
			}
		}
		if(logger.isDebugEnabled()) {
			logger.debug("删除了一个第三方数据库连接池：{}",key);
		}
		return true;
	}

	/**
	 *
	 * <h1>通过指定的key来获取第三方数据库连接池指定的数据库连接。</h1>
	 */
	@Override
	public Connection openConnection(String key) throws SQLException{
		// ConcurrentHashMap.get(null) throws NullPointerException, so a null key fails that way
		// rather than with the SQLException below.
		DataSource dataSource = dataSources.get(key);
		if(dataSource==null) {
			// key所指定的数据源不存在时直接抛出异常
			throw new SQLException("key=[" + key + "]的数据源不存在！");
		}else {
			return dataSource.getConnection();
		}
	}

	@Override
	public Connection openConnection(String key, String username, String password) throws SQLException {
		DataSource dataSource = dataSources.get(key);
		if(dataSource==null) {
			// key所指定的数据源不存在时直接抛出异常
			throw new SQLException("key=[" + key + "]的数据源不存在！");
		}else {
			// The credentials go to the source as given, with no check here.
			return dataSource.getConnection(username,password);
		}
	}


	/**
	 * 尝试通过数据源对象里面的close方法来关闭指定数据源对象。
	 *
	 *
	 * @param key
	 * @param dataSource
	 */
	private void closeDataSourceByCloseMethod(String key,DataSource dataSource) {
		Method method = getCloseMethod(dataSource);
		if(method==null) {
			/* 如果未找到此对象的close方法。那么就要提示用户，表明有可能存在内存泄漏的问题(永远无法
			被销毁的资源)，出现这种问题，用户的程序可能有问题*/
			if(logger.isWarnEnabled()) {
				logger.warn("\n【警告】 - key=[{}] 的 [{}] 类的数据源对象没有close方法，并且目前触发了关闭该数据源的操作，但未做任何事情！",key,dataSource.getClass().getName());
			}
		}else {
			// Any failure of the reflective call is caught and logged, including an exception
			// thrown by close itself, which invoke wraps, and it never reaches the caller.
			try {
				method.invoke(dataSource);
			} catch (Exception e) {
				if(logger.isErrorEnabled()) {
					logger.error("尝试关闭key=[{}]的[{}]数据源对象出现错误！", key,dataSource.getClass().getName(), e);
				}
			}
		}
	}


	/**
	 * 
	 * 通过一个对象来获取该对象的无参close方法。
	 * 
	 * 如果该类及其父类(Object除外)当中都没有无参close方法，那么此方法将返回null
	 * 
	 * @param target
	 * @return
	 */
	private Method getCloseMethod(Object target) {
		Class<?> clazz = target.getClass();
		// Walks from the runtime class up to, but not including, Object, so a close inherited from
		// a superclass is found. Methods that exist only as interface defaults are not found,
		// because getDeclaredMethods does not list them.
		while(clazz!=Object.class) {
			Method[] methods = clazz.getDeclaredMethods();
			for (Method method : methods) {
				if(method.getName().equals("close")) {
					// 当且仅当是无参数的Close方法的时候才会认为该类存在Close资源方法。
					if(method.getParameterCount()==0) {
						// Makes a close that is not public, or one declared on a non-public class,
						// invocable later through reflection.
						method.setAccessible(true);
						return method;
					}
				}
			}
			clazz = clazz.getSuperclass();
		}
		return null;
	}

	/**
	 * 当前是否包含指定名称的数据源
	 */
	@Override
	public boolean contains(String key) {
		return key != null && dataSources.containsKey(key);
	}

	/**
	 * 获取所有key，返回一个集合对象。
	 */
	@Override
	public Set<String> getCurrentKeys() {
		// Returns the map's live key view, not a copy: it reflects later register and remove
		// calls, and removing a key through it drops the entry without closing its source.
		return dataSources.keySet();
	}
}
