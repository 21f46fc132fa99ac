/*
 * Read-only service base that resolves its DAO and entity classes from the subclass's generic
 * arguments at construction and delegates listing and counting to the injected DAO. The
 * constructor reads the IViewService type arguments of the concrete class and fails fast when
 * either is unbound. Subclasses build MyBatis statement ids from the DAO interface name with
 * getStatementId and open batch sessions with getSqlSessionBatch; the listing, counting and batch
 * methods need the autowired dao and sqlSessionFactory to be set.
 */
package com.dalvilix.mybatis.service.impl;

import com.dalvilix.mybatis.dao.IViewDao;
import com.dalvilix.mybatis.service.IViewService;
import com.dalvilix.sqlparam.SqlParam;
import com.dalvilix.util.ReflectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * <li>描述: 视图操作的业务层实现类</li>
 */
@SuppressWarnings("all")
public class ViewServiceImpl<M extends IViewDao<T>, T extends Serializable> implements IViewService<M, T>  {
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * DAO method names that getStatementId refuses, because they are default methods with no
	 * mapped statement of their own.
	 */
	private static final List<String> DEFAULT_METHOD_NAMES;

	@Autowired
	protected M dao;

	protected final Class<M> daoType;

	protected final Class<T> pojoType;

	@Autowired
	protected SqlSessionFactory sqlSessionFactory;

	static {
		List<String> names = new ArrayList<>();
		names.add("list");
		names.add("getOne");
		names.add("getBigInteger");
		names.add("getBigDecimal");
		names.add("getDate");
		names.add("getDouble");
		names.add("getInt");
		names.add("getLong");
		names.add("getString");
		// Stored as an unmodifiable copy so the shared static list cannot be altered after class
		// loading.
		DEFAULT_METHOD_NAMES = Collections.unmodifiableList(new ArrayList<>(names));
	}

	public ViewServiceImpl() {
		Class<?> serviceType = this.getClass();
		if (AopUtils.isAopProxy(serviceType)) {
			serviceType = serviceType.getSuperclass();
		}

		// Index 0 of IViewService's type parameters is the DAO type; a null or Object result means
		// the subclass left it unbound, so construction stops here.
		Class<?> genericType = ReflectUtils.getParameterizedClass(serviceType, IViewService.class, 0);
		if (genericType == null || genericType == Object.class) {
			throw new ServiceImplException("ServiceImpl初始化异常！请为 " + serviceType.getName() + " 类的ServiceImpl父类设置dao泛型类型！");
		}
		daoType = (Class<M>) genericType;

		// Index 1 is the entity type, checked the same way.
		genericType = ReflectUtils.getParameterizedClass(serviceType, IViewService.class, 1);
		if (genericType == null || genericType == Object.class) {
			throw new ServiceImplException("ServiceImpl初始化异常！请为 " + serviceType.getName() + " 类的ServiceImpl父类设置实体类泛型类型！");
		}
		pojoType = (Class<T>) genericType;
	}

	protected SqlSession getSqlSessionBatch() {
		// Each call opens a new session using the BATCH executor; the caller owns it and must
		// close it.
		return sqlSessionFactory.openSession(ExecutorType.BATCH);
	}

	protected String getStatementId(String methodName) {
		Assert.notNull(methodName, "methodName 不能为null！");
		if (DEFAULT_METHOD_NAMES.contains(methodName)) {
			throw new UnsupportedOperationException("不能获取methodName=" + methodName + " 的statementId，因为这是一个default方法！");
		}
		// For example, a DAO type com.x.UserDao and method save give com.x.UserDao.save, matching
		// MyBatis's namespace-dot-id form.
		return daoType.getName() + '.' + methodName;
	}

	@Override
	public M getDao() {
		return this.dao;
	}

	public Configuration getConfiguration() {
		return sqlSessionFactory.getConfiguration();
	}

	@Override
	public List<T> listAll() {
		return getDao().findAll();
	}

	@Override
	public List<T> list(SqlParam sqlParam) {
		return getDao().find(sqlParam);
	}

	@Override
	public <R> List<R> list(SqlParam sqlParam, Class<R> returnType) {
		return getDao().list(sqlParam, returnType);
	}

	@Override
	public long count() {
		// Passing null counts every row, per the interface contract.
		return getDao().count(null);
	}

	@Override
	public long count(SqlParam countParam) {
		return getDao().count(countParam);
	}

}
