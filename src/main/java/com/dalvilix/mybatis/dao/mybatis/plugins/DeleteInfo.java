package com.dalvilix.mybatis.dao.mybatis.plugins;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.lang.Nullable;

/**
 * delete信息
 */
public interface DeleteInfo {

	/**
	 * 获取删除之前的数据
	 */
	List<Map<String, Object>> getDeleteInfo() throws SQLException;

	/**
	 * 获取删除之前的数据
	 */
	<T> List<T> getDeleteBean(Class<T> beanClass) throws SQLException;

	/**
	 * 更新列
	 */
	int updateColumn(@Nullable Map<String, Object> columnMap) throws InvocationTargetException, IllegalAccessException;

	/**
	 * 获取where语句
	 */
	String getWhere();

	/**
	 * 获取表名
	 */
	String getTableName();

	/**
	 * 无任何处理的执行
	 */
	int proceed() throws InvocationTargetException, IllegalAccessException;
}
