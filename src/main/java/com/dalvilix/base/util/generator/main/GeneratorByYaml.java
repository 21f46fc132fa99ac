/*
 * Reads JDBC settings under spring.datasource.druid.* from the classpath application.yml and
 * settles the schema. A schema given through setSchema wins; otherwise the Oracle user name or the
 * MySQL URL supplies it. It then builds a Configuration with the entity, DAO and XML interceptors
 * and the table filter, and hands it to GeneratorMybatis. The schema field is shared state: the
 * database handlers fill it only while it is null, so setSchema must come before run, and a
 * resolved value stays for later runs.
 */
package com.dalvilix.base.util.generator.main;

import com.dalvilix.base.util.generator.core.api.GeneratorMybatis;
import com.dalvilix.base.util.generator.core.conf.Configuration;
import com.dalvilix.base.util.generator.interceptor.DaoInterceptor;
import com.dalvilix.base.util.generator.interceptor.EntityInterceptor;
import com.dalvilix.base.util.generator.interceptor.XmlInterceptor;

import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

public class GeneratorByYaml {

    /**
     * Passed unchanged as the table-name pattern to conf.setTable, together with the schema and
     * module name.
     */
    private String tableNameReg;

    private String moduleName;

    private String basePackage;

    /**
     * Null until setSchema is called or a handler derives it; it is upper-cased before use, so its
     * case does not matter.
     */
    private String schema;

    /**
     * Uses "com.dalvilix.biz" as the base package, so module "sys.user" ends up in package
     * "com.dalvilix.biz.sys".
     */
    public GeneratorByYaml(String tableNameReg, String moduleName) {
        this(tableNameReg, moduleName, "com.dalvilix.biz");
    }

    /**
     * A dotted module name moves its prefix into the package. With the default base, "sys.user"
     * gives package "com.dalvilix.biz.sys" and module "user". Only the last dot splits, so
     * "a.b.c" appends "a.b".
     */
    public GeneratorByYaml(String tableNameReg, String moduleName, String basePackage) {
        this.tableNameReg = tableNameReg;
        this.basePackage = basePackage;

        if (moduleName.contains(".")) {
            int endPointIndex = moduleName.lastIndexOf('.');

            String appendPackage = moduleName.substring(0, endPointIndex);
            this.basePackage += "." + appendPackage;
            this.moduleName = moduleName.substring(endPointIndex + 1);

        } else {
            this.moduleName = moduleName;
        }
    }


    public void run() throws Exception {
        generator();
        System.out.println("生成完毕");
    }


    /**
     * YamlPropertiesFactoryBean flattens nested YAML into dotted keys, so a url nested under
     * spring, datasource and druid is read back as "spring.datasource.druid.url".
     */
    private Properties getYamlProperties() throws IOException {
        // 加载配置文件
        YamlPropertiesFactoryBean yaml = new YamlPropertiesFactoryBean();
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        Resource[] res = resolver.getResources("classpath:application.yml");
        yaml.setResources(res);

        return yaml.getObject();
    }


    private void generator() throws Exception {
        // 加载配置文件
        Properties pro = getYamlProperties();

        // 获取属性值
        String dbdriver = pro.getProperty("spring.datasource.druid.driver-class-name", null);
        String dburl = pro.getProperty("spring.datasource.druid.url", null);
        String username = pro.getProperty("spring.datasource.druid.username", null);
        String password = pro.getProperty("spring.datasource.druid.password", null);

        // All four settings are required; a missing one stops generation before any connection or
        // configuration is made.
        if(dbdriver == null || dburl == null || username == null || password == null) {
            throw new NullPointerException("请检查application.yml配置，是否存在spring.datasource.druid.*的配置！");
        }


        Configuration conf = new Configuration();

        // 其他额外功能配置
        if(dburl.startsWith("jdbc:oracle")) {
            handleOracle(conf, dburl, username);

        } else if(dburl.startsWith("jdbc:mysql")) {
            handleMysql(conf, dburl, username);
        } else if (schema == null) {
            throw new RuntimeException("未知的数据库类型，无法获取schema，请手动设置#setScema(String)：" + dburl);
        }

        //配置基础包名
        conf.setBasePackage(basePackage);

        //配置拦截器
        conf.setJavaBeanInterceptor(new EntityInterceptor());
        conf.setJavaDaoInterceptor(new DaoInterceptor());
        conf.setXmlElementInterceptor(new XmlInterceptor());

        //配置jdbc连接
        conf.setJdbc(dbdriver, dburl, username, password);

        //增加其他SQL生成器
        conf.addSqlGeneratorPackage("com.dalvilix.base.util.generator.gen");

        //添加要代码自动生成的表
        conf.setTable(null, schema.toUpperCase(), tableNameReg, moduleName);

        //可写实体
        conf.setWriterableBean(true);
        //不可写dao
        conf.setWriterableDao(false);
        //不需要生成xml
        conf.setNoXml(true);

        //判断是否自动创建catalog和databasename
        conf.setCreateCatalogAndSchema(false);

        //忽略表前缀
        conf.addIgnoreTableNamePrefix("T_SWITCH");
        // Both prefixes are registered, the longer "T_SWITCH" before the shorter "T_".
        conf.addIgnoreTableNamePrefix("T_");

        GeneratorMybatis gen = new GeneratorMybatis(conf);
        gen.generator();
    }

    private void handleMysql(Configuration conf, String dburl, String username) {
        // 支持获取表注释
        conf.addJdbcUrlParam("remarks", "true");
        conf.addJdbcUrlParam("useInformationSchema", "true");
        // An explicitly set schema is kept; only the JDBC URL parameters above are added.
        if (schema == null) {
            // 未设置schema则从url中解析
            int index = dburl.indexOf('?');
            if (index == -1) {
                int sIndex = dburl.lastIndexOf('/');
                schema = dburl.substring(sIndex + 1);
            } else {
                int sIndex = dburl.lastIndexOf('/', index);
                schema = dburl.substring(sIndex + 1, index);
            }


        }
    }

    private void handleOracle(Configuration conf, String dburl, String username) {
        // 支持获取表注释
        conf.addJdbcUrlParam("remarksReporting", "true");

        // oracle默认schema是用户名
        if (schema == null) {
            // The user name is upper-cased here and again in generator(); "scott" becomes schema
            // "SCOTT".
            schema = username.toUpperCase();
        }
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getSchema() {
        return schema;
    }
}
