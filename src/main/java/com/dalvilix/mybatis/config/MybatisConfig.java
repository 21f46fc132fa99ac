/*
 * Builds MyBatis SqlSessionFactory instances that all share one static MyBatis Configuration,
 * prepared on the first createSqlSessionFactory call and reused afterwards. That first call turns
 * on underscore-to-camel-case mapping and uses reflection on private fields to swap in a
 * duplicate-skipping interceptor chain and an ExtendMapperRegistry. It also points PageHelper's
 * MetaObjectUtil at newMetaObject. The default factory bean hands ordered save and update
 * interceptors to AbstractProvider, then merges the built-in mapper XML pattern with user mapper
 * locations. The static scanner bean binds DAO interfaces under the business packages to that
 * factory by bean name. getConfiguration returns null, and newMetaObject and getMetaClass fail,
 * until a factory has been created.
 */
package com.dalvilix.mybatis.config;

import com.dalvilix.mybatis.dao.DaoSaveInterceptor;
import com.dalvilix.mybatis.dao.DaoUpdateInterceptor;
import com.dalvilix.mybatis.dao.IMybatisDAO;
import com.dalvilix.mybatis.dao.MybatisDaoAop;
import com.dalvilix.mybatis.dao.mybatis.provider.core.ExtendMapperRegistry;
import com.dalvilix.mybatis.dao.mybatis.provider.per.AbstractProvider;
import com.github.pagehelper.util.MetaObjectUtil;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.ibatis.binding.MapperRegistry;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.InterceptorChain;
import org.apache.ibatis.reflection.MetaClass;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.ReflectionException;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.boot.autoconfigure.MybatisProperties;
import org.mybatis.spring.mapper.MapperScannerConfigurer;
import org.springframework.beans.factory.ObjectProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.lang.Nullable;

@Configuration(proxyBeanMethods = false)
@ConditionalOnClass(DataSource.class)
@Import(MybatisDaoAop.class)
public class MybatisConfig {

    private static final Logger logger = LoggerFactory.getLogger(MybatisConfig.class);

    /**
     * Always the first mapper location, ahead of any from mybatis.mapper-locations; ** matches any
     * depth of packages under biz.
     */
    private static final String DALVILIX_MAPPER_LOCATIONS = "classpath:com/dalvilix/biz/**/dao/*.xml";

    private static final String DALVILIX_BASE_PACKAGES = "com.dalvilix.biz.**.dao";

    /**
     * Shared by every factory this class creates; null until the first createSqlSessionFactory
     * call sets it.
     */
    private static org.apache.ibatis.session.Configuration configuration;

    public static org.apache.ibatis.session.Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Looked up by name and its single Object parameter in optimizeMetaObject, so renaming it or
     * changing its signature breaks PageHelper setup.
     */
    public static MetaObject newMetaObject(Object obj) {
        return getConfiguration().newMetaObject(obj);
    }

    public static MetaClass getMetaClass(Class<?> type) {
        return MetaClass.forClass(type, getConfiguration().getReflectorFactory());
    }

    // 让PageHelper的MetaObjectUtil改用当前配置创建MetaObject
    private static void optimizeMetaObject() {
        try {
            // The lookup fails only if newMetaObject is renamed or its parameters change; the
            // failure is rethrown and aborts factory creation.
            MetaObjectUtil.method = MybatisConfig.class.getDeclaredMethod("newMetaObject", Object.class);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    // 替换拦截器链，避免同一个拦截器被重复添加
    private static void interceptorRepeatIssueHandler(org.apache.ibatis.session.Configuration configuration) {
        try {
            // interceptorChain is a private field of Configuration, so it is read and replaced
            // through reflection, carrying over the interceptors already in it.
            Field interceptorChainField = org.apache.ibatis.session.Configuration.class.getDeclaredField("interceptorChain");
            interceptorChainField.setAccessible(true);
            InterceptorChain chain = (InterceptorChain) interceptorChainField.get(configuration);
            interceptorChainField.set(configuration, new NoRepeatInterceptorChain(chain));
        } catch (Exception e) {
            // On failure the original chain stays in place, so later duplicate interceptors are
            // added as usual.
            logger.warn("mybatis插件重复兼容性问题处理异常，或许是因为版本问题导致，但并不影响程序正常运行：{}", e.getMessage());
        }
    }

    /**
     * Duplicates are judged with equals through List.contains, so two distinct instances of one
     * interceptor class are both kept unless that class overrides equals.
     */
    static class NoRepeatInterceptorChain extends InterceptorChain {

        public NoRepeatInterceptorChain(InterceptorChain chain) {
            // Copies every existing entry with super.addInterceptor, bypassing the check, so
            // duplicates already in the old chain remain.
            for (Interceptor inter: chain.getInterceptors()) {
                super.addInterceptor(inter);
            }
        }

        @Override
        public void addInterceptor(Interceptor interceptor) {
            if (!super.getInterceptors().contains(interceptor)) {
                super.addInterceptor(interceptor);
            }
        }
    }

    public static synchronized SqlSessionFactory createSqlSessionFactory(MybatisProperties properties, DataSource datasource, String... mapperLocations) throws Exception {
        // Only the first call, under the class lock, builds and adjusts the configuration; later
        // calls ignore properties and reuse it.
        if (configuration == null) {
            // Uses mybatis.configuration when the properties carry one, otherwise a new default
            // Configuration.
            configuration = properties.getConfiguration();
            if (configuration == null) {
                configuration = new org.apache.ibatis.session.Configuration();
            }
            // 实体的列名由属性名转为下划线形式，查询结果按同样的规则映射回属性
            configuration.setMapUnderscoreToCamelCase(true);
            interceptorRepeatIssueHandler(configuration);

            optimizeMetaObject();

            // 使用扩展的MapperRegistry替换默认实现
            MapperRegistry mapperRegistry = new ExtendMapperRegistry(configuration);
            // Set before getObject parses any mapper XML, so every mapper is registered through
            // the extended registry.
            Field f = org.apache.ibatis.session.Configuration.class.getDeclaredField("mapperRegistry");
            f.setAccessible(true);
            f.set(configuration, mapperRegistry);

        }
        // A new factory bean on each call: the configuration is shared, but the data source
        // belongs to this factory.
        SqlSessionFactoryBean bean = new SqlSessionFactoryBean();

        bean.setConfiguration(configuration);

        bean.setDataSource(datasource);

        // 共用的Configuration只保存最后一个数据源，工厂需记住自己的数据源
        bean.setSqlSessionFactoryBuilder(EnvironmentSqlSessionFactory.BUILDER);

        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        List<Resource> resourceList = new ArrayList<>();
        // Null or empty locations load no mapper XML; a pattern the resolver reports as not found
        // is logged and skipped, and the other patterns still load.
        if (mapperLocations != null && mapperLocations.length > 0) {
            for (String mapperLocation : mapperLocations) {
                try {
                    Collections.addAll(resourceList, resolver.getResources(mapperLocation));
                } catch (FileNotFoundException e) {
                    logger.warn(e.getMessage());
                }
            }
        }
        bean.setMapperLocations(resourceList.toArray(new Resource[resourceList.size()]));
        // Builds the factory and parses the collected mapper resources into the shared
        // configuration.
        return bean.getObject();
    }

    /**
     * A null markerInterface leaves the scanner without an interface filter; the factory is
     * referenced by bean name, not by instance.
     */
    public static MapperScannerConfigurer getMapperScannerConfigurer(@Nullable Class<?> markerInterface, String basePackage, String sqlSessionFactoryBeanName) {
        MapperScannerConfigurer conf = new MapperScannerConfigurer();
        if (markerInterface != null) {
            conf.setMarkerInterface(markerInterface);
        }
        conf.setBasePackage(basePackage);
        conf.setSqlSessionFactoryBeanName(sqlSessionFactoryBeanName);
        return conf;
    }

    @Bean("dalvilix-default-sqlSessionFactory")
    @Primary
    public SqlSessionFactory getSqlSessionFactoryBean(MybatisProperties properties, DataSource datasource,
            ObjectProvider<DaoSaveInterceptor> saveInterceptors, ObjectProvider<DaoUpdateInterceptor> updateInterceptors) throws Exception {
        // Interceptors are handed over before the factory is built, in Spring's order sequence;
        // with none registered both lists are empty.
        AbstractProvider.setInterceptors(saveInterceptors.orderedStream().collect(Collectors.toList()),
                updateInterceptors.orderedStream().collect(Collectors.toList()));
        String[] ml = properties.getMapperLocations();
        List<String> mlList = new ArrayList<>();
        mlList.add(DALVILIX_MAPPER_LOCATIONS);
        if (ml != null && ml.length != 0) {
            Collections.addAll(mlList, ml);
        }

        return createSqlSessionFactory(properties, datasource, mlList.toArray(new String[mlList.size()]));
    }

    /**
     * Static, so Spring can create this bean-definition post-processor without instantiating
     * MybatisConfig early; it refers to the default factory by its bean name.
     */
    @Bean("dalvilix-default-mapper-scanner")
    public static MapperScannerConfigurer getMapperScannerConfigurer() {
        return getMapperScannerConfigurer(IMybatisDAO.class, DALVILIX_BASE_PACKAGES, "dalvilix-default-sqlSessionFactory");
    }


}
