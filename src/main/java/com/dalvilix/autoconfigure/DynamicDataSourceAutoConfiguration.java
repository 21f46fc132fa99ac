package com.dalvilix.autoconfigure;

import com.dalvilix.mybatis.dao.datasource.DynamicDataSourceManager;
import com.dalvilix.mybatis.dao.datasource.DynamicDataSourceManagerImpl;
import com.dalvilix.mybatis.dao.datasource.MultipartDataSourceAspect;
import com.dalvilix.mybatis.dao.datasource.RoutingDataSource;

import javax.sql.DataSource;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 配置RoutingDataSource
 *
 */
@Configuration(proxyBeanMethods = false)
@AutoConfigureAfter(DataSourceAutoConfiguration.class)
@ConditionalOnBean(DataSourceAutoConfiguration.class)
public class DynamicDataSourceAutoConfiguration implements BeanPostProcessor{


    @Bean
    public DynamicDataSourceManager getDynamicDataSourceManager() {
        return new DynamicDataSourceManagerImpl();
    }


    /**
     * Runs for every bean before its init callbacks. Each DataSource bean is swapped for a
     * RoutingDataSource that wraps it, so injection points receive the wrapper. Other beans pass
     * through unchanged.
     */
    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        // 在后置处理可以替换元数据源
        if (bean instanceof DataSource) {
            // 如果是数据源，则返回代理数据源
            return new RoutingDataSource((DataSource) bean);
        }
        return bean;
    }


    /**
     * Registered only when a DataSource bean exists in the context.
     */
    @Bean
    @ConditionalOnBean(DataSource.class)
    public MultipartDataSourceAspect getMultipartDataSourceAspect() {
        return new MultipartDataSourceAspect();
    }
    
}
