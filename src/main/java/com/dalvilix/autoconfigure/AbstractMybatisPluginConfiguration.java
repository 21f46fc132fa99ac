/*
 * Adds one interceptor, supplied by a subclass, to the configuration of every SqlSessionFactory
 * bean in the context once injection is complete; a subclass only has to implement getPlugin.
 */
package com.dalvilix.autoconfigure;

import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 将子类提供的mybatis插件添加到上下文中的每个SqlSessionFactory
 */
public abstract class AbstractMybatisPluginConfiguration
{
    @Autowired
    private List<SqlSessionFactory> sqlSessionFactoryList;

    /**
     * 只调用一次，同一个插件实例被添加到每个SqlSessionFactory
     */
    protected abstract Interceptor getPlugin();

    @PostConstruct
    public void addPlugin()
    {
        // Fetched once, before the loop, so every factory shares the same interceptor instance.
        Interceptor plugin = getPlugin();
        for (SqlSessionFactory sqlSessionFactory : sqlSessionFactoryList)
        {
            sqlSessionFactory.getConfiguration().addInterceptor(plugin);
        }
    }
}
