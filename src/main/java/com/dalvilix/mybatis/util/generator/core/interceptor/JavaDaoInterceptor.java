package com.dalvilix.mybatis.util.generator.core.interceptor;

import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Interface;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.core.conf.MetaData;

/**
 * Dao创建拦截器。用于拦截和增强Dao对象（包括对象、方法）的创建过程。
 */
public interface JavaDaoInterceptor {

    /**
     * 使用该数据库表创建Dao接口
     *
     * @param table         数据表
     * @param inter         生成的初始Dao接口
     * @param configuration 全局的配置类
     * @return 生成的Dao接口
     */
    Interface createInterface(MetaData table, Interface inter, Configuration configuration);

    /**
     * 创建Dao Method方法
     *
     * @param table         数据表
     * @param inter         生成的Dao接口
     * @param method        Dao Method方法
     * @param configuration 全局的配置类
     * @return 生成的Method方法
     */
    Method createMethod(MetaData table, Interface inter, Method method, Configuration configuration);

}
