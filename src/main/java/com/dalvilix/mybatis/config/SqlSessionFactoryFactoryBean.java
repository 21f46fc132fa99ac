/*
 * Spring FactoryBean that builds a MyBatis SqlSessionFactory on demand. getObject looks up
 * MybatisProperties, and also a DataSource when none was given at construction, from the
 * application context. It then hands both, with the mapper locations, to
 * MybatisConfig.createSqlSessionFactory. The lookups happen only when getObject runs, so those
 * beans must exist by then.
 */
package com.dalvilix.mybatis.config;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.boot.autoconfigure.MybatisProperties;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.lang.Nullable;

class SqlSessionFactoryFactoryBean implements FactoryBean<SqlSessionFactory> {

	private final ApplicationContext applicationContext;

	@Nullable
	private final DataSource dataSource;

	private final String[] mapperLocations;

	/**
	 * mapperLocations is varargs, so it is an empty array rather than null when no locations are
	 * given; an explicitly passed array is kept by reference.
	 */
	SqlSessionFactoryFactoryBean(ApplicationContext applicationContext, @Nullable DataSource dataSource, String... mapperLocations) {
		this.applicationContext = applicationContext;
		this.dataSource = dataSource;
		this.mapperLocations = mapperLocations;
	}

	@Override
	public SqlSessionFactory getObject() throws Exception {
		// Lookup by type fails if there is no MybatisProperties bean, or if several match and none
		// is primary.
		MybatisProperties pro = applicationContext.getBean(MybatisProperties.class);
		DataSource ds = dataSource;
		// A null constructor argument means the context's single DataSource bean is used; if
		// several DataSource beans exist and none is primary, this lookup throws.
		if (ds == null) {
			ds = applicationContext.getBean(DataSource.class);
		}
		return MybatisConfig.createSqlSessionFactory(pro, ds, mapperLocations);
	}

	@Override
	public Class<?> getObjectType() {
		return SqlSessionFactory.class;
	}
}
