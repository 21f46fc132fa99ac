/*
 * Holds the settings a code generator run reads: JDBC driver, URL and connection properties,
 * output switches, base package and source path, interceptors, custom SQL generator classes and
 * packages, and table and column filters. Callers fill it through setters and add-methods before
 * analysis, and the constructor supplies defaults for the rest. Context reads it to open the
 * connection, to pick and group tables through tableClassifies, to drop columns through
 * ignoreColumns, and to pass name prefixes, suffixes and the common-type flag on. The list and map
 * getters return the live collections, so changes made through them alter this configuration.
 */
package com.dalvilix.base.util.generator.core.conf;

import com.dalvilix.base.util.generator.core.codegen.SqlOperatorGenerator;
import com.dalvilix.base.util.generator.core.interceptor.JavaBeanInterceptor;
import com.dalvilix.base.util.generator.core.interceptor.JavaDaoInterceptor;
import com.dalvilix.base.util.generator.core.interceptor.XmlElementInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 配置文件
 * <p>Title: Configuration</p>
 * <p>Description: 数据库链接配置信息</p>
 */
public class Configuration {
	
	/**
	 * 数据库驱动名称
	 */
	private String dbdriver;
	
	/**
	 * 数据库URL地址
	 */
	private String dburl;
	
	/**
	 * jdbc参数
	 */
	private Properties jdbcParam;
	
	/**
	 * 是否生成JavaBean实现类
	 */
	private boolean writerableBean;
	
	/**
	 * 是否生成Dao文件
	 */
	private boolean writerableDao;
	
	/**
	 * 是否生成Xml文件（SQL语句）
	 */
	private boolean writerableXml;
	
	/**
	 * 是否创建catalog和schema的路径
	 */
	private boolean isCreateCatalogAndSchema;
	
	/**
	 * 文件的基础包名称
	 */
	private String basePackage;
	
	/**
	 * 配置文件的src路径名称
	 */
	private String baseSrc;
	
	/**
	 * JavaBean拦截器
	 */
	private JavaBeanInterceptor javaBeanInterceptor;
	
	/**
	 * JavaDao拦截器
	 */
	private JavaDaoInterceptor javaDaoInterceptor;
	
	/**
	 * xml标签生成拦截器
	 */
	private XmlElementInterceptor xmlElementInterceptor;
	
	/**
	 * 自定义JAVA bean中可使用的SQL语句生成模板扫描的包名称
	 */
	private List<String> customSqlGeneratorPackage;
	
	/**
	 * 自定义JAVA bean中可使用的SQL语句生成模板
	 */
	private List<Class<? extends SqlOperatorGenerator>> customSqlGenerators;
	
	/**
	 * 需要忽略的表名前缀
	 */
	private List<String> ignoreTableNamePrefix;
	
	/**
	 * 需要忽略的表名后缀
	 */
	private List<String> ignoreTableNameSuffix;
	
	private boolean isNeedCanUpdateInterfaceInvalid;
	
	/**
	 * 是否只生成常见的jdbc类型
	 */
	private boolean onlyCommonType;
	
	/**
	 * 是否不生成xml文件
	 */
	private boolean noXml;
	
	/**
	 * 是否生成表名常量
	 */
	private boolean createNameConst;
	
	/**
	 * Maps a table pattern (catalog, schema, name regex) to a lower-case module name; it is filled
	 * by setTable, and each entry drives one table lookup in Context.
	 */
	private Map<DbFullName, String> tableClassifies;
	/**
	 * Maps a table pattern to the column names to skip; it is filled by ignoreColumn.
	 */
	private Map<DbFullName, List<String>> ignoreColumns;
	
	/**
	 * Sets the defaults: bean and XML output on, DAO output off, a fixed base package, catalog and
	 * schema paths on, only common JDBC types, and table-name constants on. baseSrc, the driver,
	 * the URL and the three interceptors stay null until they are set.
	 */
	public Configuration() {
		writerableBean = true;
		writerableDao = false;
		writerableXml = true;
		basePackage = "com.dalvilix.biz";
		isCreateCatalogAndSchema = true;
		customSqlGeneratorPackage = new ArrayList<>();
		customSqlGenerators = new ArrayList<>();
		ignoreTableNamePrefix = new ArrayList<>(8);
		ignoreTableNameSuffix = new ArrayList<>(8);
		isNeedCanUpdateInterfaceInvalid = false;
		jdbcParam = new Properties();
		onlyCommonType = true;
		noXml = false;
		createNameConst = true;
		tableClassifies = new HashMap<>();
		ignoreColumns = new HashMap<>();
	}
	
	/**
	 * Stores the pair in jdbcParam, which Context passes to DriverManager as connection
	 * properties. A null value is stored as an empty string because Properties, as a Hashtable,
	 * rejects null values; a repeated key overwrites the earlier value.
	 */
	public void addJdbcUrlParam(String key, String value) {
		if(key == null) {
			throw new NullPointerException("设置urlParam，key不能为null！");
		}
		jdbcParam.put(key, value == null ? "" : value);
	}
	
	/**
	 * Routes each entry through the single-pair form. A null map does nothing, and entries with a
	 * null or empty key are skipped silently instead of raising.
	 */
	public void addJdbcUrlParam(Map<String, String> params) {
		if(params == null) {
			return ;
		}
		
		for(Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();
			if(key == null || "".equals(key)) {
				continue;
			}
			addJdbcUrlParam(key, entry.getValue());
		}
	}
	
	/**
	 * Registers a table pattern: Context reads only the tables registered here and groups them
	 * under classify. tableReg is a regular expression that must match the whole table name,
	 * because Context applies it with String.matches; catalog and schema may be null.
	 */
	public void setTable(String catalog, String schema, String tableReg, String classify) {
		if(tableReg == null || classify == null) {
			throw new NullPointerException("tableReg和classify不能为null。");
		}
		
		// classify must be one or more word characters, so "user.admin" and "" are rejected, while
		// "UserAdmin" passes and is stored as "useradmin".
		if(!classify.matches("\\w+")) {
			throw new IllegalArgumentException("classify必须是一个合法的包名称。");
		}
		
		this.tableClassifies.put(new DbFullName(catalog, schema, tableReg), classify.toLowerCase());
	}
	
	/**
	 * Applies to every table, because the pattern ".*" matches any table name; catalog and schema
	 * are left null.
	 */
	public void ignoreColumn(String colName) {
		ignoreColumn(colName, null, null, ".*");
	}
	
	/**
	 * Appends colName to the list kept under this pattern. Context merges the lists of all
	 * matching entries for each table and skips columns whose names are in them, comparing
	 * case-sensitively; duplicates are kept.
	 */
	public void ignoreColumn(String colName, String catalog, String schema, String tableReg) {
		List<String> list = ignoreColumns.get(new DbFullName(catalog, schema, tableReg));
		if(list == null) {
			list = new ArrayList<>();
			ignoreColumns.put(new DbFullName(catalog, schema, tableReg), list);
		}
		
		list.add(colName);
	}
	
	/**
	 * Both credentials are passed as null, so any user or password already in jdbcParam stays.
	 */
	public void setJdbc(String dbdriver, String dburl) {
		setJdbc(dbdriver, dburl, null, null);
	}
	
	/**
	 * The credentials become the "user" and "password" connection properties, next to the
	 * addJdbcUrlParam entries; a later call overwrites them. A null one leaves the entry as it was.
	 */
	public void setJdbc(String dbdriver, String dburl, String username, String password) {
		this.dbdriver = dbdriver;
		this.dburl = dburl;
		if(username != null) {
			jdbcParam.put("user", username);
		}
		if(password != null) {
			jdbcParam.put("password", password);
		}
	}
	
	public void setWriterableBean(boolean writerableBean) {
		this.writerableBean = writerableBean;
	}
	
	public void setWriterableDao(boolean writerableDao) {
		this.writerableDao = writerableDao;
	}

	public void setBasePackage(String basePackage) {
		this.basePackage = basePackage;
	}
	
	public void setBaseSrc(String baseSrc) {
		this.baseSrc = baseSrc;
	}

	public void setCreateCatalogAndSchema(boolean isCreateCatalogAndSchema) {
		this.isCreateCatalogAndSchema = isCreateCatalogAndSchema;
	}
	
	public void setWriterableXml(boolean writerableXml) {
		this.writerableXml = writerableXml;
	}

	public void setJavaBeanInterceptor(JavaBeanInterceptor javaBeanInterceptor) {
		this.javaBeanInterceptor = javaBeanInterceptor;
	}
	
	public void setJavaDaoInterceptor(JavaDaoInterceptor javaDaoInterceptor) {
		this.javaDaoInterceptor = javaDaoInterceptor;
	}
	
	public void addSqlGeneratorPackage(String packageName) {
		customSqlGeneratorPackage.add(packageName);
	}
	
	public void addSqlGenerators(Class<? extends SqlOperatorGenerator> sqlGeneratorClass) {
		customSqlGenerators.add(sqlGeneratorClass);
	}
	
	public void setNeedCanUpdateInterfaceInvalid(boolean isNeedCanUpdateInterfaceInvalid) {
		this.isNeedCanUpdateInterfaceInvalid = isNeedCanUpdateInterfaceInvalid;
	}
	
	public void setXmlElementInterceptor(XmlElementInterceptor xmlElementInterceptor) {
		this.xmlElementInterceptor = xmlElementInterceptor;
	}
	
	public void addIgnoreTableNamePrefix(String prefix) {
		ignoreTableNamePrefix.add(prefix);
	}
	
	public void addIgnoreTableNameSuffix(String suffix) {
		ignoreTableNameSuffix.add(suffix);
	}
	
	public List<String> getIgnoreTableNameSuffix() {
		return ignoreTableNameSuffix;
	}

	public List<String> getIgnoreTableNamePrefix() {
		return ignoreTableNamePrefix;
	}

	public List<String> getCustomSqlGeneratorPackage() {
		return customSqlGeneratorPackage;
	}

	public List<Class<? extends SqlOperatorGenerator>> getCustomSqlGenerators() {
		return customSqlGenerators;
	}

	public JavaDaoInterceptor getJavaDaoInterceptor() {
		return javaDaoInterceptor;
	}

	public JavaBeanInterceptor getJavaBeanInterceptor() {
		return javaBeanInterceptor;
	}
	
	/**
	 * The live map is returned; Context scans it for every table it loads.
	 */
	public Map<DbFullName, List<String>> getIgnoreColumns() {
		return ignoreColumns;
	}

	public Map<DbFullName, String> getTableClassifies() {
		return tableClassifies;
	}

	public String getBaseSrc() {
		return baseSrc;
	}

	public String getBasePackage() {
		return basePackage;
	}

	public boolean isWriterableBean() {
		return writerableBean;
	}

	public boolean isWriterableDao() {
		return writerableDao;
	}
	
	public boolean isWriterableXml() {
		return writerableXml;
	}

	public String getDbdriver() {
		return dbdriver;
	}

	public String getDburl() {
		return dburl;
	}

	/**
	 * Returns the live Properties, which also carry user and password once setJdbc has set them.
	 */
	public Properties getJdbcParam() {
		return jdbcParam;
	}

	public boolean isNeedCanUpdateInterfaceInvalid() {
		return isNeedCanUpdateInterfaceInvalid;
	}

	public XmlElementInterceptor getXmlElementInterceptor() {
		return xmlElementInterceptor;
	}

	public boolean isCreateCatalogAndSchema() {
		return isCreateCatalogAndSchema;
	}

	public boolean isNoXml() {
		return noXml;
	}

	public void setNoXml(boolean noXml) {
		this.noXml = noXml;
	}
	
	public void setCreateNameConst(boolean createNameConst) {
		this.createNameConst = createNameConst;
	}
	
	public boolean isCreateNameConst() {
		return createNameConst;
	}

	public boolean isOnlyCommonType() {
		return onlyCommonType;
	}

	public void setOnlyCommonType(boolean onlyCommonType) {
		this.onlyCommonType = onlyCommonType;
	}
}
