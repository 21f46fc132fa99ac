package com.dalvilix.mybatis.service;

import com.dalvilix.mybatis.dao.IPrimaryDAO;
import com.dalvilix.mybatis.dao.ITableBasicDAO;

import java.io.Serializable;
import java.util.Collection;

/**
 * <li>描述: 带主键的单表操作的业务层接口类</li>
 */
@SuppressWarnings("all")
public interface IService<M extends ITableBasicDAO<T> & IPrimaryDAO<K, T>, K extends Serializable, T extends Serializable> extends ITableService<M, T> {
	/**
	 * 根据主键获取记录，id为null时返回null
	 */
	T get(K id);

	/**
	 * 根据主键删除记录
	 * @return 影响的行数
	 */
	int delete(K id);

	/**
	 * 根据多个主键删除记录
	 * @return 影响的行数
	 */
	int delete(K... ids);

	/**
	 * 根据主键集合删除记录
	 * @return 影响的行数
	 */
	int delete(Collection<K> ids);

	/**
	 * 根据主键更新不为null的字段
	 * @return 是否更新了一条记录
	 */
	boolean update(T pojo);

	/**
	 * 主键为null或记录不存在时插入，否则更新
	 * @return 插入时返回true，更新时返回false
	 */
	boolean saveOrUpdate(T pojo);
}
