/*
 * Keeps a runtime registry of named DataSources, each held in a provider that is either eager (an
 * existing object) or lazy (a Supplier that is invoked at most once, on first use). Registration
 * and removal are synchronized on the manager, which keeps each check-then-insert atomic. Lookups
 * in openConnection go straight to the ConcurrentHashMap. Removing an entry closes its source,
 * either through Closeable or through a reflectively found no-argument close(), with failures only
 * logged. On Spring shutdown destroy() closes only sources that are Closeable.
 */
package com.dalvilix.mybatis.dao.datasource;

import com.dalvilix.annotation.GcAfterUsed;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

public class DynamicDataSourceManagerImpl implements DynamicDataSourceManager,DisposableBean {
	
	private final static Logger logger = LoggerFactory.getLogger(DynamicDataSourceManagerImpl.class);
	
	/**
	 * ConcurrentHashMap rejects null keys, so openConnection(null) throws NullPointerException.
	 * remove and contains check for null first.
	 */
	private final Map<String, DataSourceProvider> dataSources = new ConcurrentHashMap<String, DataSourceProvider>();
	
	public DynamicDataSourceManagerImpl() {
		logger.info("====> 已启用 DynamicDataSourceManagerImpl 多数据源管理器！可以注入DynamicDataSourceManager接口bean进行多数据源管理操作！");
	}

	@Override
	public synchronized boolean register(String key, DataSource dataSource) {
		if(key == null || dataSource == null) {
			throw new NullPointerException("key或dataSource不能为null！");
			
		}else {
			// The reflective search for a close method runs only when warn logging is on, because
			// its sole use here is to produce the warning.
			if(logger.isWarnEnabled()) {
				Method m = this.getCloseMethod(dataSource);
				if(m == null) {
					logger.warn("\n【警告】 - key=[{}] 的 [{}] 类的数据源对象没有close方法，这可能导致在关闭数据源的时候会造成无法回收内存泄漏的情况。请确保你的程序是否正确！",key,dataSource.getClass().getName());
				}
			}
			// A duplicate key is refused without replacing the existing entry, so the first
			// registration wins; for example, registering "db1" twice returns true, then false.
			if(dataSources.containsKey(key)) {
				return false;
				
			}else {
				dataSources.put(key, this.new DataSourceObjectProvider(dataSource));
				return true;
			}
		}
	}

	/**
	 * No close-method warning is issued here, because the real source does not exist until the
	 * supplier runs.
	 */
	@Override
	public synchronized boolean register(String key, Supplier<DataSource> lazyDataSource) {
		if(key == null || lazyDataSource == null) {
			throw new NullPointerException("key或lazyDataSource不能为null！");
			
		}else{
			if(dataSources.containsKey(key)) {
				return false;
				
			}else {
				dataSources.put(key, this.new DataSourceSupplierProvider(lazyDataSource));
				return true;
			}
		}
	}

	@Override
	public synchronized boolean remove(String key) {
		if(key == null) {
			return false;
		}
		DataSourceProvider dsp = dataSources.remove(key);
		// A lazy entry whose source was never built is dropped without calling its supplier, so
		// removal never creates a source just to close it; it still counts as removed.
		if(dsp != null && dsp.hasDataSource()) {
			//尝试关闭数据源对象
			DataSource ds = dsp.getDataSource();
			// Closeable sources are closed directly; any other type goes through the reflective
			// lookup, which may find nothing and only log a warning.
			if(ds instanceof Closeable) {
				try {
					((Closeable)ds).close();
				} catch (IOException e) {
					if(logger.isErrorEnabled()) {
						logger.error("关闭dataSource出错[{}],key={}",ds.getClass().getName(),key,e);
					}
				}
			}else {
				this.closeDataSourceByCloseMethod(key, ds);
			}
			if(logger.isDebugEnabled()) {
				logger.debug("删除了一个第三方数据库连接池：{}",key);
			}
			return true;
		}
		return dsp != null;
	}

	/**
	 * Lazy sources are built here on their first connection request, so any failure from the
	 * supplier surfaces from this call.
	 */
	@Override
	public Connection openConnection(String key) throws SQLException {
		DataSourceProvider dsp = dataSources.get(key);
		if(dsp == null) {
			throw new SQLException("key=[" + key + "]的数据源不存在！");
		}
		return dsp.getDataSource().getConnection();
	}

	@Override
	public Connection openConnection(String key, String username, String password) throws SQLException {
		DataSourceProvider dsp = dataSources.get(key);
		if(dsp == null) {
			throw new SQLException("key=[" + key + "]的数据源不存在！");
		}
		return dsp.getDataSource().getConnection(username, password);
	}
	
	/**
	 * 尝试调用DataSource的close()方法进行关闭操作，如果没有这样的方法，则不做任何事情
	 * @param key
	 * @param ds
	 */
	private void closeDataSourceByCloseMethod(String key,DataSource ds) {
		Method m = this.getCloseMethod(ds);
		if(m == null) {
			if(logger.isWarnEnabled()) {
				logger.warn("\n【警告】 - key=[{}] 的 [{}] 类的数据源对象没有close方法，并且目前触发了关闭该数据源的操作，但未做任何事情！",key,ds.getClass().getName());
			}
		}
		
		else {
			try {
				m.invoke(ds);
			} catch (Exception e) {
				if(logger.isErrorEnabled()) {
					logger.error("尝试关闭key=[{}]的[{}]数据源对象出现错误！",key,ds.getClass().getName(),e);
				}
			}
		}
	}
	
	/**
	 * 通过反射获取指定对象的无参关闭方法，查询类的所有方法，从定类开始，一直查到Object。
	 * @param obj
	 * @return
	 */
	private Method getCloseMethod(Object obj) {
		Class<?> cls = obj.getClass();
		Method[] ms;
		Method m;
		while(cls != Object.class) {
			ms = cls.getDeclaredMethods();//先查询本类的方法
			for(int i = 0; i < ms.length; i++) {
				m = ms[i];
				if(m.getName().equals("close") && m.getParameterCount() == 0) {
					m.setAccessible(true);
					return m;
				}
			}
			cls = cls.getSuperclass();
		}
		return null;
	}

	@Override
	public boolean contains(String key) {
		return key != null && dataSources.containsKey(key);
	}
	
	@Override
	public Set<String> getCurrentKeys() {
		return dataSources.keySet();
	}
	
	/**
	 * hasDataSource lets remove and destroy close only sources that already exist, without forcing
	 * a lazy supplier to build one.
	 */
	private interface DataSourceProvider{
		public DataSource getDataSource();
		public boolean hasDataSource();
	}
	
	private class DataSourceObjectProvider implements DataSourceProvider{
		private final DataSource dataSource;
		
		DataSourceObjectProvider(DataSource dataSource){
			this.dataSource = dataSource;
		}
		
		@Override
		public DataSource getDataSource() {
			return this.dataSource;
		}
		
		@Override
		public boolean hasDataSource() {
			return true;
		}
	}
	
	/**
	 * Uses double-checked locking on the volatile field, so concurrent first callers invoke the
	 * supplier only once. If the supplier throws, the field stays null and the supplier is kept,
	 * so the next call retries.
	 */
	private class DataSourceSupplierProvider implements DataSourceProvider{
		
		@GcAfterUsed
		private Supplier<DataSource> supplier;
		
		private volatile DataSource dataSource;

		DataSourceSupplierProvider(Supplier<DataSource> supplier) {
			this.supplier = supplier;
		}

		@Override
		public DataSource getDataSource() {
			if(dataSource == null) {
				synchronized(this) {
					if(dataSource == null) {
						dataSource = supplier.get();
						supplier = null;//置空以垃圾回收
					}
				}
			}
			return dataSource;
		}
		
		/**
		 * Synchronized on the same monitor as the lazy build, so the answer is consistent with a
		 * build that is in progress.
		 */
		@Override
		public synchronized boolean hasDataSource() {
			return this.dataSource != null;
		}
		
	}

	/**
	 * Not synchronized with register or remove, and entries are left in the map. Unlike remove,
	 * sources without Closeable are skipped rather than closed by reflection, and exceptions from
	 * close are discarded.
	 */
	@Override
	public void destroy() throws Exception {
		this.dataSources.forEach((k,v)->{
			if(v.hasDataSource()) {
				DataSource ds = v.getDataSource();
				if(ds instanceof Closeable) {//只尝试关闭实现了Closeable接口的数据源对象，不使用反射方式关闭
					try {
						((Closeable)ds).close();
					} catch (IOException e) {
						//忽略关闭时的异常
					}
				}
			}
		});
	}
}
