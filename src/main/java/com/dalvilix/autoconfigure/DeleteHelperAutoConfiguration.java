/*
 * Adds a DeleteHelper interceptor to every SqlSessionFactory, but only when a SqlSessionFactory
 * bean exists, and only after the MyBatis auto-configuration. DeleteHelperProperties is bound
 * here, so its switch is available when the interceptor is built.
 */
package com.dalvilix.autoconfigure;

import com.dalvilix.mybatis.dao.mybatis.plugins.DeleteHandle;
import com.dalvilix.mybatis.dao.mybatis.plugins.DeleteHelper;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.boot.autoconfigure.MybatisAutoConfiguration;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 逻辑删除插件DeleteHelper：默认拦截开关取自DeleteHelperProperties，默认删除处理器为上下文中的DeleteHandle（如果有）
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(DeleteHelperProperties.class)
@ConditionalOnBean(SqlSessionFactory.class)
@AutoConfigureAfter(MybatisAutoConfiguration.class)
public class DeleteHelperAutoConfiguration extends AbstractMybatisPluginConfiguration
{
    @Autowired
    private DeleteHelperProperties properties;

    /**
     * Looked up lazily, so a context with no DeleteHandle bean still starts.
     */
    @Autowired
    private ObjectProvider<DeleteHandle> deleteHandle;

    @Override
    protected Interceptor getPlugin()
    {
        // Built fresh here rather than as a bean, since proxyBeanMethods is false; getIfAvailable
        // yields null when no DeleteHandle bean exists.
        return new DeleteHelper(properties.isDoInterceptor(), deleteHandle.getIfAvailable());
    }
}
