package com.dalvilix.mybatis.service;

import com.dalvilix.mybatis.dao.IViewDao;
import com.dalvilix.sqlparam.SqlParam;

import java.io.Serializable;
import java.util.List;

import org.springframework.lang.Nullable;

/**
 * <li>描述: 视图操作的业务层接口类</li>
 */
public interface IViewService<M extends IViewDao<T>, T extends Serializable> {
	/**
	 * 获得当前服务层对象的DAO对象
	 */
	M getDao();

	/**
	 * 获取表中所有记录
	 */
	List<T> listAll();

	/**
	 * 根据sqlParam在表中查询出记录列表
	 * @param sqlParam 为null时，将查询所有数据
	 * @return 查询出的数据集
	 */
	List<T> list(@Nullable SqlParam sqlParam);

	/**
	 * 自定义结果集查询。
	 * 根据sqlParam在表中查询出记录列表，并转换成你所指定的返回结果集
	 * @param sqlParam 为null时，将查询所有数据
	 * @param returnType 你想要转换的结果集Class对象
	 * @return 查询出的数据集
	 * @param <R> 返回结果集对象类型
	 */
	<R> List<R> list(@Nullable SqlParam sqlParam, Class<R> returnType);

	/**
	 * 统计表中所有数据
	 * @return 统计出的记录数
	 */
	long count();

	/**
	 * 根据sqlParam统计表中符合条件的记录
	 * @param countParam 为null时，将统计所有数据
	 * @return 统计出的记录数
	 */
	long count(SqlParam countParam);

}
