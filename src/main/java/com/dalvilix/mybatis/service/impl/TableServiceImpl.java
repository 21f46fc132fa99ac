/*
 * Transactional write operations for a single table, passed to the DAO supplied by
 * ViewServiceImpl. The chunked batch save instead opens a batch SqlSession and flushes it at
 * intervals.
 */
package com.dalvilix.mybatis.service.impl;

import com.dalvilix.mybatis.dao.ITableBasicDAO;
import com.dalvilix.mybatis.service.ITableService;
import com.dalvilix.sqlparam.BeanSqlParam;
import com.dalvilix.sqlparam.SqlParam;

import java.io.Serializable;
import java.util.Collection;

import org.apache.ibatis.executor.BatchResult;
import org.apache.ibatis.session.SqlSession;
import org.springframework.transaction.annotation.Transactional;

/**
 * <li>描述: 单表操作的业务层实现类</li>
 */
@SuppressWarnings("all")
public class TableServiceImpl<M extends ITableBasicDAO<T>, T extends Serializable> extends ViewServiceImpl<M, T> implements ITableService<M, T> {

	@Override
	@Transactional
	public Serializable save(T pojo) {
		getDao().save(pojo);
		// 自增主键的insert语句设置了keyProperty，执行后主键已回填
		String[] keys = getConfiguration().getMappedStatement(getStatementId("save")).getKeyProperties();
		// Null when the save statement has no key property; otherwise the value of the first key
		// property is read back from the pojo.
		return keys == null ? null : (Serializable) getConfiguration().newMetaObject(pojo).getValue(keys[0]);
	}

	@Override
	@Transactional
	public int saveBatch(Collection<T> pojos) {
		// Null or empty input returns 0 without calling the DAO.
		if (pojos == null || pojos.isEmpty()) {
			return 0;
		}
		return getDao().saveBatch(pojos);
	}

	@Override
	@Transactional
	public int saveBatch(Collection<T> pojos, int batchSize) {
		if (pojos == null || pojos.isEmpty()) {
			return 0;
		}
		String statement = getStatementId("save");
		int rows = 0;
		int count = 0;
		try (SqlSession session = getSqlSessionBatch()) {
			for (T pojo : pojos) {
				session.insert(statement, pojo);
				// Example: with 5 pojos and batchSize 2, flushes happen after the 2nd and 4th
				// insert, and the final flush below sends the 5th.
				if (++count % batchSize == 0) {
					rows += countRows(session);
				}
			}
			rows += countRows(session);
			session.commit();
		}
		return rows;
	}

	private static int countRows(SqlSession session) {
		int rows = 0;
		// Adds up the update counts of every statement flushed in this call.
		for (BatchResult result : session.flushStatements()) {
			for (int count : result.getUpdateCounts()) {
				rows += count;
			}
		}
		return rows;
	}

	@Override
	@Transactional
	public int update(BeanSqlParam<T> update) {
		return getDao().update(update);
	}

	@Override
	@Transactional
	public int delete(SqlParam sqlParam) {
		return getDao().delete(sqlParam);
	}
}
