package com.dalvilix.mybatis.util.generator.core.interceptor;

import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.XmlElement;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.core.conf.MetaData;

/**
 * XML元素创建拦截器。用于拦截和增强XML文件元素（包括标签、文件）的创建过程。
 */
public interface XmlElementInterceptor {

    /**
     * 使用该数据库表创建XML元素
     *
     * @param table         数据表
     * @param element       生成的初始的XML元素
     * @param configuration 全局的配置类
     * @return 生成的XML元素
     */
    XmlElement createXmlElement(MetaData table, XmlElement element, Configuration configuration);

    /**
     * 创建XML文件的根节点
     *
     * @param table         数据表
     * @param element       该XML元素
     * @param configuration 全局的配置类
     * @return 生成的XML元素
     */
    XmlElement createRootElement(MetaData table, XmlElement element, Configuration configuration);

}
