/*
 * Presents a wrapped JDBC Connection as a Connection of its own by forwarding every interface
 * method to it unchanged, with no checks, caching or extra behavior. Its only state is the single
 * wrapped reference. Each override reaches that reference through getConn() rather than the field,
 * so a subclass that overrides getConn() redirects all calls at once. Objects returned, such as
 * statements, savepoints, metadata and LOBs, come straight from the wrapped connection and are not
 * wrapped in turn. Checked exceptions from the wrapped connection propagate unchanged.
 */
package com.dalvilix.mybatis.dao.datasource;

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
*
* @description Connection代理
*/
public class ConnectionWrapper implements Connection {

	/**
	 * Assigned only in the constructor and never null-checked, so a null argument fails with a
	 * NullPointerException on the first forwarded call rather than at construction.
	 */
	private Connection conn;
	
	public ConnectionWrapper(Connection conn) {
		this.conn = conn;
	}
	
	/**
	 * Every forwarding method below goes through this accessor, so it is the single point that
	 * decides which connection receives each call.
	 */
	public Connection getConn() {
		return conn;
	}
	
	
	
    /**
     * The wrapper does not test its own type first, so the result is whatever the wrapped
     * connection answers, even when the wrapper itself would satisfy the requested interface.
     */
    @Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return this.getConn().unwrap(iface);
	}

	/**
	 * Like unwrap, this is decided entirely by the wrapped connection; this instance's own class
	 * is never considered.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return this.getConn().isWrapperFor(iface);
	}

	/**
	 * The returned statement belongs to the wrapped connection, so work done through it bypasses
	 * this wrapper entirely.
	 */
	@Override
    public Statement createStatement() throws SQLException {
        return this.getConn().createStatement();
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return this.getConn().prepareStatement(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return this.getConn().prepareCall(sql);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return this.getConn().nativeSQL(sql);
    }

    /**
     * Transaction settings live only in the wrapped connection, so a change made directly through
     * getConn() is immediately visible through getAutoCommit() here.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        this.getConn().setAutoCommit(autoCommit);
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return this.getConn().getAutoCommit();
    }

    /**
     * Commits whatever work was done on the wrapped connection, including work done through
     * getConn() directly, because both paths share one session.
     */
    @Override
    public void commit() throws SQLException {
        this.getConn().commit();
    }

    @Override
    public void rollback() throws SQLException {
        this.getConn().rollback();
    }

    /**
     * Closes the wrapped connection itself, but the reference is kept, so later forwarded calls
     * still reach that closed connection and fail however it fails.
     */
    @Override
    public void close() throws SQLException {
        this.getConn().close();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return this.getConn().isClosed();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return this.getConn().getMetaData();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        this.getConn().setReadOnly(readOnly);
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return this.getConn().isReadOnly();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        this.getConn().setCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException {
        return this.getConn().getCatalog();
    }

    /**
     * The level is passed through without validation, for example
     * Connection.TRANSACTION_READ_COMMITTED; an unsupported value is rejected only by the wrapped
     * connection.
     */
    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        this.getConn().setTransactionIsolation(level);
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return this.getConn().getTransactionIsolation();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return this.getConn().getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        this.getConn().clearWarnings();
    }

    /**
     * The type and concurrency constants are forwarded as given, with no defaults filled in.
     */
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return this.getConn().createStatement(resultSetType, resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return this.getConn().prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return this.getConn().prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return this.getConn().getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        this.getConn().setTypeMap(map);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        this.getConn().setHoldability(holdability);
    }

    @Override
    public int getHoldability() throws SQLException {
        return this.getConn().getHoldability();
    }

    /**
     * Savepoints created here belong to the wrapped connection, and rollback(Savepoint) and
     * releaseSavepoint hand them straight back to it, so they must not be mixed with savepoints
     * from another connection.
     */
    @Override
    public Savepoint setSavepoint() throws SQLException {
        return this.getConn().setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        return this.getConn().setSavepoint(name);
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        this.getConn().rollback(savepoint);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        this.getConn().releaseSavepoint(savepoint);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return this.getConn().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return this.getConn().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return this.getConn().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * The flag, for example Statement.RETURN_GENERATED_KEYS, is forwarded unchanged; the wrapper
     * never reads generated keys itself.
     */
    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return this.getConn().prepareStatement(sql, autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return this.getConn().prepareStatement(sql, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return this.getConn().prepareStatement(sql, columnNames);
    }

    /**
     * The LOB factories return the wrapped connection's own objects, tied to its lifetime rather
     * than to this wrapper's.
     */
    @Override
    public Clob createClob() throws SQLException {
        return this.getConn().createClob();
    }

    @Override
    public Blob createBlob() throws SQLException {
        return this.getConn().createBlob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        return this.getConn().createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return this.getConn().createSQLXML();
    }

	@Override
	public boolean isValid(int timeout) throws SQLException {
		return this.getConn().isValid(timeout);
	}

	/**
	 * Declared with the narrower SQLClientInfoException, matching the interface, so failures to
	 * set client properties surface with the property details the wrapped connection reports.
	 */
	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		this.getConn().setClientInfo(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		this.getConn().setClientInfo(properties);
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		return this.getConn().getClientInfo(name);
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return this.getConn().getClientInfo();
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return this.getConn().createArrayOf(typeName, elements);
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return this.getConn().createStruct(typeName, attributes);
	}
	
	@Override
	public void setSchema(String schema) throws SQLException {
		this.getConn().setSchema(schema);
	}

	@Override
	public String getSchema() throws SQLException {
		return this.getConn().getSchema();
	}

	/**
	 * The executor is passed through as given, so the threads that run the abort are chosen by the
	 * caller.
	 */
	@Override
	public void abort(Executor executor) throws SQLException {
		this.getConn().abort(executor);
	}

	/**
	 * Both the executor and the timeout in milliseconds are forwarded untouched; the wrapper keeps
	 * no copy, so getNetworkTimeout() always reports the wrapped connection's current value.
	 */
	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		this.getConn().setNetworkTimeout(executor,milliseconds);
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return this.getConn().getNetworkTimeout();
	}

}
