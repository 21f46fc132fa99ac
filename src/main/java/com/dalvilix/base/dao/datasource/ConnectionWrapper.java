/*
 * Implements java.sql.Connection by forwarding every call unchanged to one wrapped connection, so
 * each result, side effect and SQLException comes straight from that connection. No method adds
 * logic of its own. Every method reaches the delegate through getConn() rather than the field, so
 * a subclass that overrides getConn() redirects all calls at once. Nothing here checks the
 * delegate for null, so a wrapper built on null fails with NullPointerException on its first
 * delegated call.
 */
package com.dalvilix.base.dao.datasource;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * <h1>表示包装后的连接对象，所有操作均委托给被包装的连接。</h1>
 */
public class ConnectionWrapper implements java.sql.Connection {
	/**
	 * The delegate, set once by the constructor and never reassigned in this class, so a wrapper
	 * stays bound to one connection for its whole life.
	 */
	private Connection conn;

	/**
	 * Stores the given connection as is, without a null check and without opening or validating
	 * it.
	 */
	public ConnectionWrapper(Connection conn) {
		this.conn = conn;
	}

	/**
	 * Exposes the raw delegate, so callers can bypass the wrapper; every other method in the class
	 * routes through here.
	 */
	public Connection getConn() {
		return conn;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Both unwrap and isWrapperFor are answered only by the delegate, so asking for
		// ConnectionWrapper itself succeeds only if the delegate can supply that type.
		return getConn().unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return getConn().isWrapperFor(iface);
	}

	@Override
	public Statement createStatement() throws SQLException {
		// The statement returned is the delegate's own object and is not wrapped by this class;
		// the same holds for every statement, call and prepared-statement factory below.
		return getConn().createStatement();
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return getConn().prepareStatement(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		return getConn().prepareCall(sql);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		return getConn().nativeSQL(sql);
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// Auto-commit and transaction state live only on the delegate; the wrapper keeps no copy,
		// so changes made directly through getConn() are seen here as well.
		getConn().setAutoCommit(autoCommit);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return getConn().getAutoCommit();
	}

	@Override
	public void commit() throws SQLException {
		getConn().commit();
	}

	@Override
	public void rollback() throws SQLException {
		getConn().rollback();
	}

	@Override
	public void close() throws SQLException {
		// Closes the delegate itself, but the wrapper keeps its reference, so later calls still
		// reach that closed connection and behave as it does.
		getConn().close();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return getConn().isClosed();
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		return getConn().getMetaData();
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		getConn().setReadOnly(readOnly);
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return getConn().isReadOnly();
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		getConn().setCatalog(catalog);
	}

	@Override
	public String getCatalog() throws SQLException {
		return getConn().getCatalog();
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		// The isolation level is passed through unchecked; whether the value is accepted is
		// decided entirely by the delegate.
		getConn().setTransactionIsolation(level);
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return getConn().getTransactionIsolation();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return getConn().getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		getConn().clearWarnings();
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return getConn().createStatement(resultSetType, resultSetConcurrency);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return getConn().prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return getConn().prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return getConn().getTypeMap();
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		// The map is handed to the delegate as given, with no copy made here.
		getConn().setTypeMap(map);
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		getConn().setHoldability(holdability);
	}

	@Override
	public int getHoldability() throws SQLException {
		return getConn().getHoldability();
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		// Savepoints are created by the delegate, so they only make sense when passed back to
		// rollback or releaseSavepoint on this same wrapper or its delegate.
		return getConn().setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		return getConn().setSavepoint(name);
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		getConn().rollback(savepoint);
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		getConn().releaseSavepoint(savepoint);
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return getConn().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		return getConn().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return getConn().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return getConn().prepareStatement(sql, autoGeneratedKeys);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return getConn().prepareStatement(sql, columnIndexes);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return getConn().prepareStatement(sql, columnNames);
	}

	@Override
	public Clob createClob() throws SQLException {
		return getConn().createClob();
	}

	@Override
	public Blob createBlob() throws SQLException {
		return getConn().createBlob();
	}

	@Override
	public NClob createNClob() throws SQLException {
		return getConn().createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return getConn().createSQLXML();
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		// Under the JDBC contract the timeout is in seconds, 0 means no limit, and a negative
		// value makes the call throw SQLException.
		return getConn().isValid(timeout);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		// Only SQLClientInfoException may escape from the two setClientInfo methods, matching the
		// interface signature.
		getConn().setClientInfo(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		getConn().setClientInfo(properties);
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		return getConn().getClientInfo(name);
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return getConn().getClientInfo();
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		// The type name and elements go to the delegate unchanged, so which SQL type names are
		// valid depends on the underlying driver.
		return getConn().createArrayOf(typeName, elements);
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return getConn().createStruct(typeName, attributes);
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		getConn().setSchema(schema);
	}

	@Override
	public String getSchema() throws SQLException {
		return getConn().getSchema();
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		// The caller's executor is passed straight through; what runs on it during abort is
		// decided by the delegate.
		getConn().abort(executor);
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		// The timeout is in milliseconds and goes to the delegate with no range check here.
		getConn().setNetworkTimeout(executor, milliseconds);
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return getConn().getNetworkTimeout();
	}

}
