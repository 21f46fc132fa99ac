/*
 * Sets up dynamic data sources in Spring. One bean is a DynamicDataSourceManager that registers a
 * lazily created Hikari pool for each configured key. As a bean post-processor, the class also
 * replaces every DataSource bean with a RoutingDataSource that wraps it, and fills the wrapper's
 * fields through the bean factory received in setBeanFactory. Spring delivers that factory before
 * any bean is post-processed. The aspect bean is registered only when a DataSource bean is
 * defined.
 */
package com.dalvilix.autoconfigure;

import com.dalvilix.mybatis.dao.datasource.DynamicDataSourceManager;
import com.dalvilix.mybatis.dao.datasource.DynamicDataSourceManagerImpl;
import com.dalvilix.mybatis.dao.datasource.MultipartDataSourceAspect;
import com.dalvilix.mybatis.dao.datasource.RoutingDataSource;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 配置RoutingDataSource
 *
 */
@Configuration(proxyBeanMethods = false)
@AutoConfigureAfter(DataSourceAutoConfiguration.class)
@ConditionalOnBean(DataSourceAutoConfiguration.class)
@EnableConfigurationProperties(MultipartDataSourceProperties.class)
public class DynamicDataSourceAutoConfiguration implements BeanPostProcessor, BeanFactoryAware{

    /**
     * Cast to AutowireCapableBeanFactory each time a wrapper is built, so the container must
     * supply a factory of that kind.
     */
    private BeanFactory beanFactory;

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }

    /**
     * The properties argument is bound from the dalvilix.datasource prefix.
     */
    @Bean
    public DynamicDataSourceManager getDynamicDataSourceManager(MultipartDataSourceProperties properties) {
        DynamicDataSourceManagerImpl manager = new DynamicDataSourceManagerImpl();
        // dalvilix.datasource.multipart.<key> 的Hikari连接池延迟注册，第一次获取连接时才创建
        if (properties.getMultipart() != null) {
            // Each entry only stores a supplier that captures the bound HikariConfig, so a key
            // such as report yields a pool built from the dalvilix.datasource.multipart.report
            // settings only when the supplier runs.
            properties.getMultipart().forEach((key, config) -> manager.register(key, () -> new HikariDataSource(config)));
        }
        // With no multipart section, getMultipart() is null and the manager is returned with
        // nothing registered.
        return manager;
    }


    /**
     * Runs for every bean after its init callbacks, so the pool itself has been initialised (e.g.
     * Druid's init method). Each DataSource bean is swapped for a RoutingDataSource that wraps it,
     * so injection points receive the wrapper. Other beans pass through unchanged.
     */
    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // 在后置处理可以替换元数据源
        if (bean instanceof DataSource) {
            // 如果是数据源，则返回代理数据源
            RoutingDataSource routingDataSource = new RoutingDataSource((DataSource) bean);
            // 在后置处理器中创建的对象不会被容器注入，这里手动注入数据源管理器
            ((AutowireCapableBeanFactory) beanFactory).autowireBean(routingDataSource);
            return routingDataSource;
        }
        return bean;
    }


    /**
     * Registered only if some DataSource bean is defined when this configuration is processed.
     */
    @Bean
    @ConditionalOnBean(DataSource.class)
    public MultipartDataSourceAspect getMultipartDataSourceAspect() {
        return new MultipartDataSourceAspect();
    }
    
}
