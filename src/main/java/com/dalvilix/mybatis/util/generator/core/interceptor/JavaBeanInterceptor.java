package com.dalvilix.mybatis.util.generator.core.interceptor;

import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Field;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.TopLevelClass;
import com.dalvilix.mybatis.util.generator.core.conf.Column;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.core.conf.MetaData;

/**
 * JavaBean创建拦截器。用于拦截和增强JavaBean对象（包括对象、属性、方法）的创建过程。
 */
public interface JavaBeanInterceptor {

    /**
     * 使用该数据库表创建Java实体类
     *
     * @param table         数据表
     * @param clz           生成的初始Java实体类
     * @param configuration 全局的配置类
     * @return 生成的Java实体类
     */
    TopLevelClass createTable(MetaData table, TopLevelClass clz, Configuration configuration);

    /**
     * 使用该数据列创建Java属性
     *
     * @param table         数据表
     * @param clz           Java实体类
     * @param field         生成的初始Java属性
     * @param column        数据列
     * @param configuration 全局的配置类
     * @return 生成的Java属性
     */
    Field createField(MetaData table, TopLevelClass clz, Field field, Column column, Configuration configuration);

    /**
     * 使用该数据列创建Java Setter方法
     *
     * @param table         数据表
     * @param clz           Java实体类
     * @param method        生成的初始Java Setter方法
     * @param column        数据列
     * @param configuration 全局的配置类
     * @return 生成的Java Setter方法
     */
    Method createSetter(MetaData table, TopLevelClass clz, Method method, Column column, Configuration configuration);

    /**
     * 使用该数据列创建Java Getter方法
     *
     * @param table         数据表
     * @param clz           Java实体类
     * @param method        生成的初始Java Getter方法
     * @param column        数据列
     * @param configuration 全局的配置类
     * @return 生成的Java Getter方法
     */
    Method createGetter(MetaData table, TopLevelClass clz, Method method, Column column, Configuration configuration);

    /**
     * 在创建完所有内容后，使用该数据表创建最后一遍Java实体类
     *
     * @param table         数据表
     * @param clz           Java实体类
     * @param configuration 全局的配置类
     * @return 生成的Java实体类
     */
    TopLevelClass afterCreate(MetaData table, TopLevelClass clz, Configuration configuration);

}
