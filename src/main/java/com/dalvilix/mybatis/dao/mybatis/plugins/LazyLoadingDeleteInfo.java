/*
 * Describes one intercepted delete. The constructor parses the bound SQL once into a table name
 * and a where clause, and the other methods reuse those pieces. getDeleteInfo runs a SELECT with
 * the same where clause and parameter mappings to fetch the rows the delete would hit, and caches
 * them; getDeleteBean maps those rows to objects. updateColumn runs an UPDATE through the
 * intercepted call with temporarily swapped arguments, and proceed runs the original delete. The
 * protected getters expose the statement, parameter, bound SQL and executor to AbstractDeleteInfo.
 */
package com.dalvilix.mybatis.dao.mybatis.plugins;

import com.dalvilix.util.GStringUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.builder.StaticSqlSource;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.ReflectionException;
import org.apache.ibatis.session.RowBounds;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

public class LazyLoadingDeleteInfo extends AbstractDeleteInfo {

	/**
	 * Requires whitespace on both sides, so a column such as somewhere_id does not match.
	 */
	protected static final Pattern WHERE_PATTERN = Pattern.compile("\\s+where\\s+", Pattern.CASE_INSENSITIVE);
	protected static final Pattern DELETE_FROM_PATTERN = Pattern.compile("^delete\\s+from", Pattern.CASE_INSENSITIVE);

	/**
	 * Starts at the whitespace before where, e.g. " WHERE id = ?". It is empty when the delete has
	 * no where, so the SELECT then reads the whole table.
	 */
	private final String whereSql;
	/**
	 * Keeps the surrounding whitespace, e.g. " user", and is concatenated into SQL as is.
	 */
	private final String tableName;
	private BoundSql boundSql;
	private Invocation invocation;
	private MappedStatement ms;
	private Object parameterObject;
	/**
	 * Cached SELECT result; null until getDeleteInfo first runs.
	 */
	private List<Map<String, Object>> result;
	private List<?> resultBean;
	private Class<?> resultBeanClass;
	private Executor executor;

	public LazyLoadingDeleteInfo(Invocation invocation) {
		this.invocation = invocation;
		this.executor = (Executor) invocation.getTarget();
		this.ms = (MappedStatement) invocation.getArgs()[0];
		this.parameterObject = invocation.getArgs()[1];
		this.boundSql = ms.getBoundSql(parameterObject);

		String sql = boundSql.getSql();
		// Trimmed so the ^ anchor of DELETE_FROM_PATTERN still matches when the SQL has leading
		// whitespace.
		sql = sql.trim();
		Matcher matcher = DELETE_FROM_PATTERN.matcher(sql);

		if (matcher.find()) {
			int deleteFromEnd = matcher.end();
			int whereStart;
			matcher = WHERE_PATTERN.matcher(sql);
			if (matcher.find()) {
				whereStart = matcher.start();
				whereSql = sql.substring(whereStart);
			} else {
				whereStart = sql.length();
				whereSql = "";
			}
			// For "DELETE FROM user WHERE id = ?" the delete prefix ends at index 11 and where
			// starts at 16, so tableName is " user" and whereSql is " WHERE id = ?". The first
			// where match is used, even one inside a subquery.
			tableName = sql.substring(deleteFromEnd, whereStart);
		} else {
			throw new UnsupportedOperationException("不是一个有效的delete语句：\n" + sql + "\n");
		}
	}


	@Override
	public List<Map<String, Object>> getDeleteInfo() throws SQLException {
		if (result == null) {
			// Only the placeholders in whereSql are carried over, so the delete's parameter
			// mappings still line up with the ? marks, provided the table part holds none.
			String sql = "SELECT * FROM " + tableName + " " + whereSql;
			MappedStatement selectMs = super.getSelectMappedStatement(ms, new StaticSqlSource(ms.getConfiguration(), sql, getBoundSql().getParameterMappings()));
			Object param = parameterObject;
			Map<String, Object> additionalParameter = getAdditionParameter();
			// With additional parameters present, they are wrapped through
			// getMultipartObjectWrapper; otherwise the delete's own parameter is passed.
			if(!additionalParameter.isEmpty()){
				param = super.getMultipartObjectWrapper(additionalParameter);
			}
			// Uses no row bounds and no result handler, so every matching row is loaded. Later
			// calls return this same list.
			result = executor.query(selectMs, param, RowBounds.DEFAULT, null);
			return result;
		} else {
			return result;
		}
	}

	@Override
	public <T> List<T> getDeleteBean(Class<T> beanClass) throws SQLException {
		Assert.notNull(beanClass, "bean的类型不能为null");
		// Cached for the class of the last call; another class converts the rows again.
		if (resultBean == null || resultBeanClass != beanClass) {
			List<Map<String, Object>> info = getDeleteInfo();
			List<T> beans = new ArrayList<>(info.size());

			try {
				for (Map<String, Object> map : info) {
					// Needs an accessible no-argument constructor. Any failure here or while
					// setting values is rethrown as ReflectionException.
					T obj = beanClass.newInstance();
					MetaObject meta = ms.getConfiguration().newMetaObject(obj);
					for (Map.Entry<String, Object> entry : map.entrySet()) {
						// Column keys are passed through GStringUtils.toCamelCase. Columns without
						// a matching setter are skipped silently.
						String fieldName = GStringUtils.toCamelCase(entry.getKey());
						if (meta.hasSetter(fieldName)) {
							meta.setValue(fieldName, entry.getValue());
						}
					}
					beans.add(obj);
				}
			} catch (Exception e) {
				throw new ReflectionException(e);
			}

			this.resultBean = beans;
			this.resultBeanClass = beanClass;
			return beans;
		} else {
			return (List<T>) resultBean;
		}
	}

	@Override
	public int updateColumn(@Nullable Map<String, Object> editParam) throws InvocationTargetException, IllegalAccessException {

		// A null or empty map runs no SQL and reports 0 rows.
		if(editParam == null || editParam.size() == 0){
			return 0;
		}
		SqlSourceParamVo sqlSourceParam = super.createUpdateSqlSource(editParam);

		// The MappedStatement is shared by every run of this statement, so the UPDATE runs on a
		// copy of it. The original statement and parameter are put back after the update, also
		// when it fails.
		invocation.getArgs()[0] = new MappedStatement.Builder(ms.getConfiguration(), ms.getId(), sqlSourceParam.getSqlSource(), SqlCommandType.UPDATE)
				.resource(ms.getResource()).statementType(ms.getStatementType()).timeout(ms.getTimeout())
				.parameterMap(ms.getParameterMap()).cache(ms.getCache()).flushCacheRequired(ms.isFlushCacheRequired())
				.databaseId(ms.getDatabaseId()).lang(ms.getLang()).build();
		invocation.getArgs()[1] = sqlSourceParam.getParam();

		int i;

		try {
			// Runs through the same Executor.update call the delete was intercepted on, and its
			// row count is returned.
			i = (int) invocation.proceed();
		} finally {
			invocation.getArgs()[0] = ms;
			invocation.getArgs()[1] = parameterObject;
		}
		return i;
	}

	@Override
	public String getWhere() {
		return whereSql;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	/**
	 * Bound once in the constructor; getDeleteInfo reuses its parameter mappings.
	 */
	@Override
	protected BoundSql getBoundSql() {
		return boundSql;
	}

	@Override
	public int proceed() throws InvocationTargetException, IllegalAccessException {
		// Puts the original statement and parameter back first, so the delete runs unchanged even
		// if the arguments were swapped before.
		Object[] arr = invocation.getArgs();
		arr[0] = ms;
		arr[1] = parameterObject;
		return (int) invocation.proceed();
	}

	@Override
	protected MappedStatement getMappedStatement() {
		return ms;
	}

	@Override
	protected Object getOriginalParam() {
		return parameterObject;
	}

	@Override
	protected Executor getExecutor() {
		return executor;
	}

}
