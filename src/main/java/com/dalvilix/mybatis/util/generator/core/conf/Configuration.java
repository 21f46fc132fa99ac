/*
 * Collects the settings a generator run needs: the JDBC URL with its connection properties, flags
 * that decide whether generated files are overwritten, package and source settings, optional
 * interceptors, custom SQL generator classes or packages, table-name prefixes and suffixes, and
 * ignored columns. The setters and add methods only fill fields and collections. Context later
 * reads them through the Lombok getters when it analyses tables. The entries made with setTable
 * decide which tables are scanned at all and which module name each one is grouped under.
 */
package com.dalvilix.mybatis.util.generator.core.conf;

import com.dalvilix.mybatis.util.generator.core.codegen.SqlOperatorGenerator;
import com.dalvilix.mybatis.util.generator.core.interceptor.JavaBeanInterceptor;
import com.dalvilix.mybatis.util.generator.core.interceptor.JavaDaoInterceptor;
import com.dalvilix.mybatis.util.generator.core.interceptor.XmlElementInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 配置类
 *
 */
@NoArgsConstructor
@Getter
public class Configuration {

    /** 数据库连接数据 */
    private String dburl;
    /**
     * Passed as the Properties argument of DriverManager.getConnection. setJdbc stores "user" and
     * "password" here, and addJdbcUrlParam adds any other driver parameters.
     */
    @Getter
    private Properties jdbcParam = new Properties();

    /** 是否覆盖实体类 */
    @Setter
    private boolean writerableBean = true;

    /** 是否覆盖Dao接口 */
    @Setter
    private boolean writerableDao = false;

    /** 是否覆盖映射文件 */
    @Setter
    private boolean writerableXml = true;

    /** 基础包 */
    @Setter
    private String basePackage = "com.dalvilix.biz";
    /**
     * Has no default, so it stays null until it is set.
     */
    @Setter
    private String baseSrc;

    /** 是否创建catalog & schema */
    @Setter
    private boolean createCatalogAndSchema = true;

    /** 实体类拦截器 */
    @Setter
    private JavaBeanInterceptor javaBeanInterceptor;
    /** dao拦截器 */
    @Setter
    private JavaDaoInterceptor javaDaoInterceptor;
    /**
     * Each of the three interceptors is null unless it is set.
     */
    @Setter
    private XmlElementInterceptor xmlElementInterceptor;

    /** 自定义sql生成类 */
    @Getter
    private List<Class<? extends SqlOperatorGenerator>> customSqlGenerators = new ArrayList<Class<? extends SqlOperatorGenerator>>();

    /** 自定义sql生成类所在的包名 */
    @Getter
    private List<String> customSqlGeneratorPackage = new ArrayList<String>();

    /** 需要忽略的表前辍 */
    @Getter
    private List<String> ignoreTableNamePrefix = new ArrayList<String>(8);
    /**
     * Passed together with the prefix list to setTableName for every table that is found.
     */
    @Getter
    private List<String> ignoreTableNameSuffix = new ArrayList<String>(8);

    /** 是否只使用常用TypeHandler */
    @Getter
    @Setter
    private boolean onlyCommonType = true;

    /** 是否不生成mapper文件 */
    @Getter
    @Setter
    private boolean noXml = false;
    /** 是否创建命名常量POJO */
    @Setter
    @Getter
    private boolean createNameConst = true;
    /** 是否需要生成返回错误的canupdate方法 */
    @Setter
    private boolean needCanUpdateInterfaceInvalid = false;

    /** 表分类信息，用于批量生成，以及分包、分目录。key：表标识，value：表分类 */
    @Getter
    private Map<DbFullName, String> tableClassifies = new HashMap<DbFullName, String>();

    /** 忽略的字段信息，表名支持正则。key：表名，value：字段名 */
    @Getter
    private Map<DbFullName, List<String>> ignoreColumns = new HashMap<DbFullName, List<String>>();

    /**
     * 设置urlParam
     * @param key key（非null）
     * @param value value（可以为null，null时存为空字符串）
     */
    public void addJdbcUrlParam(String key, String value) {
        // Properties is a Hashtable, which rejects null keys and values. So a null key fails here
        // with a clear message, and a null value is stored as "" instead.
        if (key == null) {
            throw new NullPointerException("设置urlParam，key不能为null！");
        }
        jdbcParam.put(key, value == null ? "" : value);
    }

    /**
     * 设置urlParam信息
     * @param params key-value的map
     */
    public void addJdbcUrlParam(Map<String, String> params) {
        // A null map does nothing. Entries with a null or empty key are skipped silently rather
        // than thrown, unlike the single-pair overload.
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            if (key != null && !"".equals(key)) {
                addJdbcUrlParam(key, entry.getValue());
            }
        }
    }

    /**
     * 根据表名和分类设置表
     * @param catalog catalog
     * @param schema schema
     * @param tableReg 表名（正则表达式）
     * @param classify 分类
     */
    public void setTable(String catalog, String schema, String tableReg, String classify) {
        // The classify value must be one or more word characters. For example, "User_1" is
        // accepted and stored as "user_1", while "user.admin" or "" throws. The stored lower-case
        // value becomes the module name in Context.
        if (tableReg == null || classify == null) {
            throw new NullPointerException("tableReg和classify不能为null。");
        } else if (!classify.matches("\\w+")) {
            throw new IllegalArgumentException("classify必须是一个合法的包名称。");
        }
        tableClassifies.put(new DbFullName(catalog, schema, tableReg), classify.toLowerCase());
    }

    /**
     * 忽略表中的某个字段
     * @param colName 字段名称
     */
    public void ignoreColumn(String colName) {
        // Uses a null catalog, a null schema and the pattern ".*", which fully matches every table
        // name.
        ignoreColumn(colName, null, null, ".*");
    }

    /**
     * 忽略表中的某个字段
     * @param colName 字段名称
     * @param catalog catalog
     * @param schema schema
     * @param tableReg 表名称的正则表达式
     */
    public void ignoreColumn(String colName, String catalog, String schema, String tableReg) {
        // A fresh DbFullName finds an earlier list only if DbFullName defines equals and hashCode.
        // Otherwise each call adds a separate entry, and Context still combines them because it
        // scans every entry.
        List<String> list = ignoreColumns.get(new DbFullName(catalog, schema, tableReg));
        if (list == null) {
            list = new ArrayList<String>();
            ignoreColumns.put(new DbFullName(catalog, schema, tableReg), list);
        }
        // Duplicates and null names are added as given.
        list.add(colName);
    }

    /**
     * 设置dburl，用户名和密码
     * @param dburl dburl
     */
    public void setJdbc(String dburl) {
        // Leaves any "user" or "password" already in jdbcParam untouched.
        setJdbc(dburl, null, null);
    }

    /**
     * 设置dburl，用户名和密码
     * @param dburl dburl
     * @param username 用户名
     * @param password 密码
     */
    public void setJdbc(String dburl, String username, String password) {
        this.dburl = dburl;
        // Null credentials are not removed, so values from an earlier call stay in jdbcParam.
        if (username != null) {
            jdbcParam.put("user", username);
        }
        if (password != null) {
            jdbcParam.put("password", password);
        }
    }

    /**
     * 添加自定义的sql生成类所在的包名
     * @param packageName 包名
     */
    public void addSqlGeneratorPackage(String packageName) {
        // Added without null or duplicate checks.
        customSqlGeneratorPackage.add(packageName);
    }

    /**
     * 添加具体的sql生成类
     * @param sqlGeneratorClass 生成类的class
     */
    public void addSqlGenerators(Class<? extends SqlOperatorGenerator> sqlGeneratorClass) {
        // Added without null or duplicate checks.
        customSqlGenerators.add(sqlGeneratorClass);
    }

    /**
     * Added without null or duplicate checks. The actual stripping happens in setTableName.
     */
    public void addIgnoreTableNamePrefix(String prefix) {
        ignoreTableNamePrefix.add(prefix);
    }

    public void addIgnoreTableNameSuffix(String suffix) {
        ignoreTableNameSuffix.add(suffix);
    }
}
