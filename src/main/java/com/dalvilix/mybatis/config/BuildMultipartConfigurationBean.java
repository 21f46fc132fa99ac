/*
 * Registers MyBatis beans for each entry of the mybatis-datasource-mapper map at runtime. For each
 * entry it first prepares the entry's own Druid pool: filters are added, then the pool is
 * initialized. It then registers one mapper-scanner singleton per base package and one
 * SqlSessionFactoryFactoryBean singleton straight into the context's bean factory. The context
 * must be a ConfigurableApplicationContext whose bean factory is a DefaultListableBeanFactory, or
 * the cast fails.
 */
package com.dalvilix.mybatis.config;

import java.sql.SQLException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 多数据源Mapper自动装配
 */
class BuildMultipartConfigurationBean {

    private static final Logger logger = LoggerFactory.getLogger(BuildMultipartConfigurationBean.class);

    private ApplicationContext applicationContext;

    BuildMultipartConfigurationBean(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    void buildByDataSourceDruidProperties(DataSourceDruidProperties properties) throws Exception {

        final Map<String, DataSourceDruidProperties.MultipartMybatisDataSourceConfig> mybatisDatasourceMapper = properties.getMybatisDatasourceMapper();
        // An empty or absent map returns before the bean factory cast is attempted.
        if (mybatisDatasourceMapper == null || mybatisDatasourceMapper.isEmpty()) {
            return;
        }
        DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory) ((ConfigurableApplicationContext) applicationContext).getBeanFactory();


        for (Map.Entry<String, DataSourceDruidProperties.MultipartMybatisDataSourceConfig> entry : mybatisDatasourceMapper.entrySet()) {
            final DataSourceDruidProperties.MultipartMybatisDataSourceConfig config = entry.getValue();

            // Stays null when the entry has no datasource block, and the factory bean is then
            // built with null.
            DruidDataSourceWrapperPlus plus = null;

            // Entries without base packages are skipped before their pool is touched, so such a
            // pool is never initialized.
            if (config.getBasePackages() == null || config.getBasePackages().isEmpty()) {
                continue;
            }

            if (config.getDatasource() != null) {
                if (!config.getDatasource().isEnable()) {
                    // 禁用的数据库不予以理睬。
                    continue;
                }
                try {
                    // 过滤器须在init()之前加入，init()会初始化它们
                    config.autoAddFilters();
                    config.getDatasource().init();
                    plus = config.getDatasource();
                } catch (SQLException e) {
                    // A pool that fails to start is logged with its URL, and the whole entry is
                    // skipped; no factory or scanner beans are registered for it.
                    logger.error("{} 数据源初始化失败！", config.getDatasource().getUrl(), e);
                    // 无效配置DataSource不管。
                    continue;
                }
            }



            String key = entry.getKey();
            // Key "order" gives the factory bean name
            // "dalvilix-multipart-order-sqlSessionFactory".
            String sqlSessionFactoryBeanName = "dalvilix-multipart-" + key + "-sqlSessionFactory";
            SqlSessionFactoryFactoryBean sqlSessionFactoryFactoryBean = new SqlSessionFactoryFactoryBean(applicationContext, plus, config.getMapperLocationArray());


            // The index restarts at 1 for each entry. Key "order" with two packages gives
            // "dalvilix-multipart-order-1--mapper-scanner" and "...-2--mapper-scanner". Scanners
            // refer to the factory by name, so it can be registered after them.
            int index = 1;
            for (String basePackage : config.getBasePackages()) {
                String mapperScannerBeanName = "dalvilix-multipart-" + key + "-" + (index++) + "--mapper-scanner";
                beanFactory.registerSingleton(mapperScannerBeanName, MybatisConfig.getMapperScannerConfigurer(config.getMapperInterface(), basePackage, sqlSessionFactoryBeanName));
            }

            beanFactory.registerSingleton(sqlSessionFactoryBeanName, sqlSessionFactoryFactoryBean);
        }
    }
}
