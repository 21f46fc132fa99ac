/*
 * Builds MyBatis sessions tied to the Environment that was current when this factory was created,
 * rather than the one on the shared Configuration when a session opens. The anonymous BUILDER
 * makes SqlSessionFactoryBuilder produce this subclass. Each overridden openSession overload
 * passes its arguments, with defaults filled in, to the private three-argument method.
 */
package com.dalvilix.mybatis.config;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.session.TransactionIsolationLevel;
import org.apache.ibatis.session.defaults.DefaultSqlSession;
import org.apache.ibatis.session.defaults.DefaultSqlSessionFactory;
import org.apache.ibatis.transaction.Transaction;

/**
 * 所有SqlSessionFactory共用同一个mybatis Configuration，而Configuration只保存一个Environment（最后创建的工厂的数据源）。
 * 本类在创建时记下自己的Environment，从数据源打开会话时使用它，使每个数据源的DAO都使用各自的连接池。
 */
class EnvironmentSqlSessionFactory extends DefaultSqlSessionFactory {

    /**
     * 交给SqlSessionFactoryBean使用，创建的是本类的工厂
     */
    static final SqlSessionFactoryBuilder BUILDER = new SqlSessionFactoryBuilder() {
        @Override
        public SqlSessionFactory build(Configuration config) {
            return new EnvironmentSqlSessionFactory(config);
        }
    };

    private final Environment environment;

    EnvironmentSqlSessionFactory(Configuration configuration) {
        super(configuration);
        // Captured at construction, so a later factory that replaces the Environment on the shared
        // Configuration does not change this value.
        this.environment = configuration.getEnvironment();
    }

    @Override
    public SqlSession openSession() {
        // Defaults are the configuration's executor type, no isolation level (null), and
        // autoCommit off.
        return openSession(getConfiguration().getDefaultExecutorType(), null, false);
    }

    @Override
    public SqlSession openSession(boolean autoCommit) {
        return openSession(getConfiguration().getDefaultExecutorType(), null, autoCommit);
    }

    @Override
    public SqlSession openSession(ExecutorType execType) {
        return openSession(execType, null, false);
    }

    @Override
    public SqlSession openSession(TransactionIsolationLevel level) {
        return openSession(getConfiguration().getDefaultExecutorType(), level, false);
    }

    @Override
    public SqlSession openSession(ExecutorType execType, TransactionIsolationLevel level) {
        return openSession(execType, level, false);
    }

    @Override
    public SqlSession openSession(ExecutorType execType, boolean autoCommit) {
        return openSession(execType, null, autoCommit);
    }

    /**
     * The transaction factory and data source come from the captured environment, while the
     * executor is built by the shared Configuration, so plugins and settings stay common to all
     * factories.
     */
    private SqlSession openSession(ExecutorType execType, TransactionIsolationLevel level, boolean autoCommit) {
        // 事务对象在第一次使用时才获取连接
        Transaction tx = environment.getTransactionFactory().newTransaction(environment.getDataSource(), level, autoCommit);
        return new DefaultSqlSession(getConfiguration(), getConfiguration().newExecutor(tx, execType), autoCommit);
    }
}
