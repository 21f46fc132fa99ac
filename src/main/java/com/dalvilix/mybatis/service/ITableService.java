package com.dalvilix.mybatis.service;

import com.dalvilix.mybatis.dao.ITableBasicDAO;
import com.dalvilix.sqlparam.BeanSqlParam;
import com.dalvilix.sqlparam.SqlParam;

import java.io.Serializable;
import java.util.Collection;

import org.springframework.lang.Nullable;

/**
 * <li>描述: 单表操作的业务层接口类</li>
 */
@SuppressWarnings("all")
public interface ITableService<M extends ITableBasicDAO<T>, T extends Serializable> extends IViewService<M, T> {
	/**
	 * 保存pojo对象
	 * @param pojo 要被保存的pojo对象
	 * <li>如果此pojo类中有声明id主键成员变量，并且值不为null，那么将保存成报错。</li>
	 * <li>如果此pojo类中的id主键成员变量声明了@Authincrement注解，那么将会把自动生成的id值填入id主键成员变量中。</li>
	 * @return 如果存在自增主键则返回插入后的id值，否则返回null
	 */
	@Nullable
	Serializable save(T pojo);

	/**
	 * 批量保存POJO对象
	 * @param pojos 要被保存的pojo对象的集合
	 * <li>如果此pojo类中有声明id主键成员变量，并且值不为null，那么将保存成报错。</li>
	 * <li>如果此pojo类中的id主键成员变量声明了@Authincrement注解，那么将不会把自动生成的id值填入id主键成员变量中。</li>
	 * @return 影响的行数
	 */
	int saveBatch(Collection<T> pojos);

	/**
	 * 批量保存POJO对象
	 * @param pojos 要被保存的pojo对象的集合
	 * <li>如果此pojo类中有声明id主键成员变量，并且值不为null，那么将保存成报错。</li>
	 * <li>如果此pojo类中的id主键成员变量声明了@Authincrement注解，那么将会把自动生成的id值填入id主键成员变量中。</li>
	 * @param batchSize 插入批次大小
	 * @return 影响的行数
	 */
	int saveBatch(Collection<T> pojos, int batchSize);

	/**
	 * 根据sqlParam更新表中符合条件的记录
	 * @param update 为null时，将更新所有数据
	 * @return 影响的行数
	 */
	int update(@Nullable BeanSqlParam<T> update);

	/**
	 * 根据sqlParam删除表中符合条件的记录
	 * @param sqlParam 为null时，将删除所有数据
	 * @return 影响的行数
	 */
	int delete(@Nullable SqlParam sqlParam);
}
