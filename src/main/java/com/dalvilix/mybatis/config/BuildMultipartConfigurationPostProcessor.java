/*
 * Reads the multi data source settings straight from the Environment during bean definition
 * registry post-processing, and passes them to BuildMultipartConfigurationBean. The context has to
 * be injected through setApplicationContext before postProcessBeanDefinitionRegistry runs, because
 * both the environment and the builder come from it.
 */
package com.dalvilix.mybatis.config;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 在容器执行其余BeanFactory后置处理器之前，按dalvilix.dao.mybatis-datasource-mapper的配置
 * 注册多数据源的SqlSessionFactory与Mapper扫描器（扫描器本身也是后置处理器，必须在此时注册才会生效）
 */
class BuildMultipartConfigurationPostProcessor implements BeanDefinitionRegistryPostProcessor, ApplicationContextAware {

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
        // 此时@ConfigurationProperties尚未绑定，直接从环境中绑定配置
        DataSourceDruidProperties properties = Binder.get(applicationContext.getEnvironment())
                .bind(DataSourceDruidProperties.DATA_SOURCE_DRUID_PROPERTIES_CONFIG_PREFIX, DataSourceDruidProperties.class)
                .orElseGet(DataSourceDruidProperties::new);
        try {
            new BuildMultipartConfigurationBean(applicationContext).buildByDataSourceDruidProperties(properties);
        } catch (Exception e) {
            // Any failure, checked or unchecked, is wrapped so that context startup stops with a
            // single message.
            throw new MultipartMybatisSourceException("多数据源Mapper装配失败！", e);
        }
    }

    /**
     * Nothing to do at this stage; all the work happens at registration time.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    }
}
