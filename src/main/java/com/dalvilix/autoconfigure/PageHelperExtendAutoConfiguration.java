/*
 * Registers a PageHelper PageInterceptor as a MyBatis plugin by handing it to
 * AbstractMybatisPluginConfiguration through getPlugin. It only takes effect when the PageHelper
 * classes are on the classpath, a SqlSessionFactory bean exists and no PageHelperAutoConfiguration
 * bean is present. It is evaluated after PageHelper's and MyBatis' own auto-configuration.
 */
package com.dalvilix.autoconfigure;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInterceptor;
import com.github.pagehelper.autoconfigure.PageHelperAutoConfiguration;
import com.github.pagehelper.autoconfigure.PageHelperProperties;

import java.util.Properties;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.boot.autoconfigure.MybatisAutoConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 增强分页插件
 *
 */
@Configuration
@EnableConfigurationProperties({PageHelperProperties.class})
@ConditionalOnClass({PageHelper.class, PageHelperAutoConfiguration.class})
@ConditionalOnBean(SqlSessionFactory.class)
@AutoConfigureAfter({PageHelperAutoConfiguration.class, MybatisAutoConfiguration.class})
@ConditionalOnMissingBean(PageHelperAutoConfiguration.class)
public class PageHelperExtendAutoConfiguration extends AbstractMybatisPluginConfiguration
{
    @Autowired
    private PageHelperProperties properties;

    // Binds every key under the pagehelper prefix into a plain Properties bean.
    @Bean
    @ConfigurationProperties(prefix = "pagehelper")
    public Properties pageHelperProperties()
    {
        return new Properties();
    }

    @Override
    protected Interceptor getPlugin()
    {
        // Each call builds a new interceptor with its own merged copy of the settings.
        PageInterceptor interceptor = new PageInterceptor();
        Properties properties = new Properties();
        // On a proxied configuration class this call returns the bound bean rather than a new
        // empty object. Its entries go in first, so on a duplicate key the value from
        // PageHelperProperties, copied next, wins.
        properties.putAll(pageHelperProperties());
        properties.putAll(this.properties.getProperties());
        interceptor.setProperties(properties);
        return interceptor;
    }
}
