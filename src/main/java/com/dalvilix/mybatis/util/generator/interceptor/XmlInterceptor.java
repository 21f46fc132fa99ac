/*
 * Implements both XML hooks by returning the same element instance passed in, so ordinary elements
 * and the root stay exactly as the generator built them.
 */
package com.dalvilix.mybatis.util.generator.interceptor;

import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.XmlElement;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.core.conf.MetaData;
import com.dalvilix.mybatis.util.generator.core.interceptor.XmlElementInterceptor;

/**
 * XML元素拦截器，不做修改，原样返回传入的元素。
 */
public class XmlInterceptor implements XmlElementInterceptor {

    @Override
    public XmlElement createXmlElement(MetaData table, XmlElement element, Configuration configuration) {
        return element;
    }

    @Override
    public XmlElement createRootElement(MetaData table, XmlElement element, Configuration configuration) {
        return element;
    }
}
