package com.dalvilix.mybatis.dao.datasource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.springframework.lang.Nullable;

/**
*
* @description 管理运行期的多数据源添加、修改、删除。注意，使用这些方法得到的连接对象将不会受到事务管理！只能手动管理！<br><br>
*/
public interface DynamicDataSourceManager {
	
	/**
	 * 注册一个数据源到连接池管理器
	 * @param key	连接池的key
	 * @param dataSource	连接池对象
	 * @return	如果key已存在，将不与操作
	 */
	public boolean register(String key,DataSource dataSource);
	
	/**
	 * 注册一个数据源到连接池管理器
	 * @param key	连接池的key
	 * @param lazyDataSource	连接池供应者，只有被获取连接的时候才会去调用get方法
	 * @return	如果key已存在，将不与操作
	 */
	public boolean register(String key,Supplier<DataSource> lazyDataSource);
	
	/**
	 * 删除连接池，注意：
	 * <p>- 对于实现了java.io.Closeable接口的连接池将会调用close方法
	 * <p>- 对于未实现了java.io.Closeable接口的连接池将会尝试调用无参数的close方法，如果找不到close方法将会产生一个警告，然后不做任何事情；关闭时出现的异常只会被记录到日志
	 * @param key 连接池的key
	 * @return 如果key不正确，或者指定的key在当前管理器中不存在，将不与操作
	 */
	public boolean remove(@Nullable String key);
	
	/**
	 * 通过指定key来获得连接池，并从中获得连接对象。
	 * @param key 连接池的key
	 * @return 连接池的连接对象
	 * @throws SQLException 打开连接异常，key连接池不存在
	 */
	public Connection openConnection(String key) throws SQLException;
	
	/**
	 * 通过指定key来获得连接池，并从中获得连接对象。
	 * @param key	连接池的key
	 * @param username	连接时的用户名
	 * @param password	连接时的密码
	 * @return 连接池的连接对象
	 * @throws SQLException 打开连接异常，key连接池不存在
	 */
	public Connection openConnection(String key, String username, String password) throws SQLException;
	
	/**
	 * 判断当前的多数据源map中是否包含指定的key
	 * @param key 多数据源的key
	 * @return 有这个key将返回true，否则返回false。
	 */
	public boolean contains(@Nullable String key);
	
	/**
	 * 获取当前数据源池中的数据源 key 列表
	 * @return 数据源key集合
	 */
	public Set<String> getCurrentKeys();

}
