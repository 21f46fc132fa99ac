package com.dalvilix.mybatis.util.generator.core.codegen;

import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.XmlElement;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.core.conf.MetaData;

/**
 * SqlOperatorGenerator 的同时，也会生成对应的DAO类.
 */
public interface SqlOperatorGenerator {
	
	/**
	 * 生成SQL元素关联的接口方法.
	 * 
	 * @param table MetaData
	 * @param config Configuration
	 * @return Method
	 */
	Method createMethod(MetaData table,Configuration config);

	/**
	 * 生成 Dao 接口对应的 Xml 操作.
	 * 
	 * @param table MetaData.
	 * @param config Configuration
	 * @return XmlElement
	 */
	XmlElement createSqlXml(MetaData table, Configuration config);
}
