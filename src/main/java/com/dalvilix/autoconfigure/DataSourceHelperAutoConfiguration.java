/*
 * Registers a DataSourceHelper bean and, through the inherited post-construct step, adds that
 * bean's interceptor to every SqlSessionFactory. It applies only when both a SqlSessionFactory
 * bean and a DynamicDataSourceManager bean exist, and it is ordered after the MyBatis and dynamic
 * data source auto-configurations.
 */
package com.dalvilix.autoconfigure;

import com.dalvilix.mybatis.dao.datasource.DynamicDataSourceManager;
import com.dalvilix.mybatis.dao.mybatis.plugins.DataSourceHelper;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.boot.autoconfigure.MybatisAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 多数据源查询插件DataSourceHelper：注册其切面bean，并将其拦截器添加到每个SqlSessionFactory
 */
@Configuration
@ConditionalOnBean({SqlSessionFactory.class, DynamicDataSourceManager.class})
@AutoConfigureAfter({MybatisAutoConfiguration.class, DynamicDataSourceAutoConfiguration.class})
public class DataSourceHelperAutoConfiguration extends AbstractMybatisPluginConfiguration
{
    // This is a full configuration class (proxyBeanMethods keeps its default of true), and
    // getPlugin depends on that when it calls this method.
    @Bean
    public DataSourceHelper dataSourceHelper()
    {
        return new DataSourceHelper();
    }

    @Override
    protected Interceptor getPlugin()
    {
        // 通过配置类代理调用，得到的是容器中的DataSourceHelper
        return dataSourceHelper().getDataSourceHelperInterceptor();
    }
}
