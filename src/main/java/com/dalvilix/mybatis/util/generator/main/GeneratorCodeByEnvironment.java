/*
 * Generates MyBatis beans from database tables, reading the JDBC URL, user and password from the
 * Spring Boot environment without starting an application context. `Config` is a fluent builder.
 * Each `run` creates a `GeneratorCodeByEnvironment`, copies settings into it through `init`, then
 * calls `generator`. That method loads the environment, picks schema handling from the URL prefix,
 * fills a `Configuration` and hands it to `GeneratorMybatis`.
 */
package com.dalvilix.mybatis.util.generator.main;

import com.dalvilix.mybatis.util.generator.core.api.GeneratorMybatis;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.interceptor.DaoInterceptor;
import com.dalvilix.mybatis.util.generator.interceptor.EntityInterceptor;
import com.dalvilix.mybatis.util.generator.interceptor.XmlInterceptor;
import com.dalvilix.util.GUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.DefaultApplicationArguments;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.event.EventPublishingRunListener;
import org.springframework.core.env.Environment;
import org.springframework.objenesis.ObjenesisStd;
import org.springframework.util.StringUtils;

public class GeneratorCodeByEnvironment {
	
	private String tableNameReg;
	private String moduleName;
	private String basePackage;
	private String schema;
	private String[] ignoreTableNamePrefix = new String[0];
	private String dbUrlKey;
	private String usernameKey;
	private String passwordKey;
	
	/**
	 * A dotted module name is split at its last dot: module "sys.user" with base
	 * "com.dalvilix.biz" gives package "com.dalvilix.biz.sys" and module "user". A null moduleName
	 * throws NullPointerException.
	 */
	private GeneratorCodeByEnvironment(String tableNameReg, String moduleName, String basePackage) {
		this.tableNameReg = tableNameReg;
		this.basePackage = basePackage;
		if (moduleName.contains(".")) {
			int endPointIndex = moduleName.lastIndexOf('.');
			String appendPackage = moduleName.substring(0, endPointIndex);
			this.basePackage = this.basePackage + "." + appendPackage;
			this.moduleName = moduleName.substring(endPointIndex + 1);
		} else {
			this.moduleName = moduleName;
		}
	}
	
	/**
	 * The primary source is the class of the outermost frame on the current thread's stack,
	 * usually the class whose main started the thread. A SpringApplicationRunListeners object is
	 * made without calling its constructor and given one EventPublishingRunListener through its
	 * private field. The private prepareEnvironment is then invoked reflectively, which loads
	 * property sources without refreshing a context. If that method's parameter list differs in
	 * the Spring Boot in use, getDeclaredMethod throws NoSuchMethodException.
	 */
	private Environment getEnvironment() throws Exception {
		StackTraceElement[] stackTraces = new Exception().getStackTrace();
		DefaultApplicationArguments arguments = new DefaultApplicationArguments();
		Object listeners = new ObjenesisStd().newInstance(Class.forName("org.springframework.boot.SpringApplicationRunListeners"));
		Field listenersField = listeners.getClass().getDeclaredField("listeners");
		listenersField.setAccessible(true);
		SpringApplication app = new SpringApplication(Class.forName(stackTraces[stackTraces.length - 1].getClassName()));
		
		listenersField.set(listeners, Arrays.asList(new EventPublishingRunListener(app, new String[0])));
		Method prepareEnvironmentMethod = SpringApplication.class.getDeclaredMethod("prepareEnvironment", listeners.getClass(), ApplicationArguments.class);
		prepareEnvironmentMethod.setAccessible(true);
		return (Environment) prepareEnvironmentMethod.invoke(app, listeners, arguments);
	}
	
	private void generator() throws Exception {
		Environment env = getEnvironment();
		String dburl =  env.getProperty(dbUrlKey);
		String username = env.getProperty(usernameKey);
		String password = env.getProperty(passwordKey);
		if(dburl == null) throw new NullPointerException("请检查springboot配置，是否存在数据源相关的配置！");
		
		Configuration conf = new Configuration();
		
		// Oracle and MySQL/MariaDB URLs get their handler even when a schema was set explicitly.
		// An explicit schema only silences the unknown-database warning for other URLs.
		if(StringUtils.startsWithIgnoreCase(dburl, "jdbc:oracle")) {
			handleOracle(conf, dburl, username);
		}else if(StringUtils.startsWithIgnoreCase(dburl, "jdbc:mysql") || StringUtils.startsWithIgnoreCase(dburl, "jdbc:mariadb")){
			handleMysql(conf, dburl, username);
		}else if(StringUtils.startsWithIgnoreCase(dburl, "jdbc:sqlite") || schema != null) {
			// no schema detection needed here
		}else {
			System.err.println("未知的数据库类型，无法获取schema(如无需可无视)，可能会导致表信息读取失败，请手动设置#setScema(String)：" + dburl);
		}
		
		conf.setBasePackage(basePackage);
		conf.setJavaBeanInterceptor(new EntityInterceptor());
		conf.setJavaDaoInterceptor(new DaoInterceptor());
		conf.setXmlElementInterceptor(new XmlInterceptor());
		
		conf.setJdbc(dburl, username, password);
		
		conf.addSqlGeneratorPackage("com.dalvilix.mybatis.util.generator.gen");
		conf.setTable(null, schema, tableNameReg, moduleName);
		
		conf.setWriterableBean(true);
		conf.setWriterableDao(false);
		conf.setNoXml(true);
		conf.setCreateCatalogAndSchema(false);
		
		// init has sorted these in reverse order, so a longer prefix such as "T_SYS_" comes before
		// its own prefix "T_".
		for (String pre : ignoreTableNamePrefix) {
			conf.addIgnoreTableNamePrefix(pre);
		}
		new GeneratorMybatis(conf).generator();
		
	}
	
	private void handleMysql(Configuration conf, String dburl, String username) {
		conf.addJdbcUrlParam("remarks", "true");
		conf.addJdbcUrlParam("useInformationSchema", "true");
		if(schema == null) {
			int index = dburl.indexOf('?');
			if(index == -1) {
				int sIndex = dburl.lastIndexOf('/');
				schema = dburl.substring(sIndex + 1);
			}else {
				int sIndex = dburl.lastIndexOf('/', index);
				schema = dburl.substring(sIndex + 1, index);
			}
		}
	}
	
	/**
	 * The schema defaults to the user name and is always upper-cased. A null username with no
	 * schema set throws NullPointerException.
	 */
	private void handleOracle(Configuration conf, String dburl, String username) {
		conf.addJdbcUrlParam("remarksReporting", "true");
		if(schema == null) {
			schema = username.toUpperCase();
		}
		schema = schema.toUpperCase();
	}
	
	public static Config config() {
		return new Config();
	}
	
	public static class Config {
		
		private String dbUrlKey = "spring.datasource.url";
		private String usernameKey = "spring.datasource.username";
		private String passwordKey = "spring.datasource.password";
		/**
		 * The list is sorted in place by init, so its order changes across runs.
		 */
		private List<String> ignoreTableNamePrefix = new ArrayList<>();
		private String schema;
		private String basePackage = "com.dalvilix.biz";
		
		private Config() {
			// The default prefix "T_" stays until setIgnoreTableNamePrefix clears it.
			this.ignoreTableNamePrefix.add("T_");
		}
		
		/**
		 * Returns this so several modules can be generated in a chain, each with a fresh generator
		 * and a newly loaded environment.
		 */
		public Config run(String tableNameReg, String moduleName) throws Exception {
			return run(tableNameReg, moduleName, basePackage);
		}
		
		public Config run(String tableNameReg, String moduleName, String basePackage) throws Exception {
			GeneratorCodeByEnvironment g = new GeneratorCodeByEnvironment(tableNameReg, moduleName, basePackage);
			init(g);
			g.generator();
			System.out.println("生成完毕");
			return this;
		}
		
		private void init(GeneratorCodeByEnvironment g){
			g.schema = schema;
			g.dbUrlKey = dbUrlKey;
			g.usernameKey = usernameKey;
			g.passwordKey = passwordKey;
			// Natural-order sort, then reverse, makes every prefix follow its longer extensions. A
			// null entry makes the sort throw NullPointerException.
			ignoreTableNamePrefix.sort(null);
			Collections.reverse(ignoreTableNamePrefix);
			g.ignoreTableNamePrefix = ignoreTableNamePrefix.toArray(new String[ignoreTableNamePrefix.size()]);
		}
		
		public Config setBasePackage(String basePackage) {
			this.basePackage = basePackage;
			return this;
		}
		public Config setDbUrlKey(String dbUrlKey) {
			this.dbUrlKey = dbUrlKey;
			return this;
		}
		public Config setUsernameKey(String usernameKey) {
			this.usernameKey = usernameKey;
			return this;
		}
		public Config setPasswordKey(String passwordKey) {
			this.passwordKey = passwordKey;
			return this;
		}
		
		/**
		 * The list is cleared before adding, so a null or empty argument leaves no prefixes at
		 * all, not even "T_".
		 */
		public Config setIgnoreTableNamePrefix(String... ignoreTableNamePrefix) {
			this.ignoreTableNamePrefix.clear();
			return addIgnoreTableNamePrefix(ignoreTableNamePrefix);
		}
		
		public Config addIgnoreTableNamePrefix(String... ignoreTableNamePrefix) {
			if(ignoreTableNamePrefix == null || ignoreTableNamePrefix.length == 0) return this;
			GUtils.map(ignoreTableNamePrefix, String::toUpperCase);
			Collections.addAll(this.ignoreTableNamePrefix, ignoreTableNamePrefix);
			return this;
		}
		
		public Config setSchema(String schema) {
			this.schema = schema;
			return this;
		}
		
	}
	
}
