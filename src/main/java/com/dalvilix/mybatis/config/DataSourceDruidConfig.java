/*
 * Active only when Druid's DruidDataSource is on the classpath. It binds one Druid pool from
 * spring.datasource.druid.* as "main-data-source" and exposes a RoutingDataSource wrapping a
 * DataSource as the primary DataSource. It can also register Druid's statistics page and web
 * statistics filter. Spring Boot's own DataSource auto-configuration and the PageHelper
 * auto-configuration are excluded, and the dynamic data-source manager and the multi-source
 * post-processor are imported alongside.
 */
package com.dalvilix.mybatis.config;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceBuilder;
import com.alibaba.druid.support.http.StatViewServlet;
import com.alibaba.druid.support.http.WebStatFilter;
import com.dalvilix.mybatis.dao.datasource.DynamicDataSourceManagerImpl;
import com.dalvilix.mybatis.dao.datasource.RoutingDataSource;
import com.github.pagehelper.autoconfigure.PageHelperAutoConfiguration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;

/**
 * Druid数据源配置，提供主数据源、路由数据源及监控页面.<br>
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnClass({ DruidDataSource.class})
@EnableAutoConfiguration(exclude = { DataSourceAutoConfiguration.class, PageHelperAutoConfiguration.class})
@EnableConfigurationProperties({DataSourceDruidProperties.class})
@Import({DynamicDataSourceManagerImpl.class, BuildMultipartConfigurationPostProcessor.class})
public class DataSourceDruidConfig {

    // The same keys the code generator reads from application.yml, so both see one connection
    // setting.
    public static final String DRUID_PREFIX = "spring.datasource.druid";


    @Bean("main-data-source")
    @ConfigurationProperties(DRUID_PREFIX)
    public DruidDataSource mainDataSource() {
        // The builder returns an empty pool; @ConfigurationProperties then binds every
        // spring.datasource.druid.* value onto it.
        return DruidDataSourceBuilder.create().build();
    }

    // Both monitoring beans exist only when dalvilix.dao.druid-monitoring-page is exactly
    // "true". If the property is absent, no page is served. The page answers this machine only.
    @ConditionalOnProperty(name = "dalvilix.dao.druid-monitoring-page", havingValue = "true")
    @Bean
    public ServletRegistrationBean<StatViewServlet> getStatViewServlet(){
        // Every request under /druid/ goes to Druid's statistics servlet.
        ServletRegistrationBean<StatViewServlet> bean = new ServletRegistrationBean<>(new StatViewServlet(), "/druid/*");
        bean.addInitParameter("allow", "127.0.0.1");
        return bean;
    }

    /***
     * 配置过滤器
     */
    @ConditionalOnProperty(name = "dalvilix.dao.druid-monitoring-page", havingValue = "true")
    @Bean
    public FilterRegistrationBean<WebStatFilter> getWebStatFilter(){
        FilterRegistrationBean<WebStatFilter> filter = new FilterRegistrationBean<>(new WebStatFilter());
        Map<String, String> params = new HashMap<>();
        //添加过滤规则
        params.put("exclusions","/static/*,*.js,*.gif,*.jpg,*.png,*.css,*.ico,/druid/*");
        filter.setInitParameters(params);
        //添加过滤url
        filter.setUrlPatterns(Arrays.asList("/*"));
        //设置优先级
        filter.setOrder(Integer.MIN_VALUE + 1000);
        return filter;
    }

    @Bean("routing-data-source")
    @Primary
    public DataSource getAbstractRoutingDataSource(DataSource mainDataSource) {
        return new RoutingDataSource(mainDataSource);
    }
}
