/*
 * Adds primary-key CRUD on top of the table service. Each method null-checks or asserts its input,
 * then delegates to the DAO's id-based calls. The DAO type must implement both the table DAO and
 * the primary-key DAO, so one injected object serves both sets of operations. saveOrUpdate reads
 * the key field name from ProviderUtils' pojo info and the key value through a MyBatis MetaObject,
 * then chooses an insert or an update.
 */
package com.dalvilix.mybatis.service.impl;

import com.dalvilix.mybatis.dao.IPrimaryDAO;
import com.dalvilix.mybatis.dao.ITableBasicDAO;
import com.dalvilix.mybatis.dao.mybatis.provider.ProviderUtils;
import com.dalvilix.mybatis.service.IService;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.beans.BeanUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * <li>描述: 继承此类，使之成为服务实现类，并且具备了基本CRUD服务功能</li>
 *
 */
public class ServiceImpl<M extends ITableBasicDAO<T> & IPrimaryDAO<K, T>, K extends Serializable, T extends Serializable> extends TableServiceImpl<M, T> implements IService<M, K, T> {

	@Override
	public T get(K id) {
		// A null id returns null without querying the DAO.
		if (id == null) {
			return null;
		}
		return getDao().findById(id);
	}

	@Override
	@Transactional
	public int delete(K id) {
		if (id == null) {
			return 0;
		}

		return getDao().deleteById(id);
	}

	@Override
	@Transactional
	public int delete(K... ids) {
		// Null or empty input returns 0 rather than issuing a delete with an empty id list.
		if (ids == null || ids.length == 0) {
			return 0;
		}

		return getDao().deleteByIds(Arrays.asList(ids));
	}

	@Override
	@Transactional
	public int delete(Collection<K> ids) {
		if (ids == null || ids.isEmpty()) {
			return 0;
		}

		return getDao().deleteByIds(ids);
	}

	@Override
	@Transactional
	public boolean update(T pojo) {
		Assert.notNull(pojo, "pojo 不能为null！");

		// True only when exactly one row changed, so a missing id gives false.
		return getDao().updateById(pojo) == 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	@Transactional
	public boolean saveOrUpdate(T pojo) {
		Assert.notNull(pojo, "pojo 不能为null！");
		// A null field name means the pojo class declares no primary key, so the record can only
		// be inserted.
		String pkFieldName = ProviderUtils.getPojoInfo(pojo.getClass()).getPkFieldName();

		if (pkFieldName == null) { // 没有主键字段，直接执行插入操作，返回true
			getDao().save(pojo);
			return true;
		}

		K id = (K) getConfiguration().newMetaObject(pojo).getValue(pkFieldName); //获取pojo的主键id
		if (id == null) {	// 如果主键id为null，则直接执行插入操作，返回true
			getDao().save(pojo);
			return true;
		} else {
			// Insert when no row has this id, otherwise copy the pojo onto the loaded row with
			// Spring BeanUtils (null properties included) and update it; false tells the caller an
			// update happened.
			T t = getDao().findById(id);
			if (t == null) { // 如果不存在id指定的记录，则直接执行插入操作，返回true
				getDao().save(pojo);
				return true;
			} else { // 存在id指定的记录，则直接执行更新操作，返回false
				BeanUtils.copyProperties(pojo, t);
				getDao().updateById(t);
				return false;
			}
		}
	}
}
