package com.dalvilix.base.util.generator.core.codegen;

import com.dalvilix.base.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.base.util.generator.core.codegen.dom.xml.XmlElement;
import com.dalvilix.base.util.generator.core.conf.Configuration;
import com.dalvilix.base.util.generator.core.conf.MetaData;

/**
 * 操作服务接口
 * 
 *
 */
public interface SqlOperatorGenerator {

	/**
	 * 创建操作接口对应的sql xml内容。
	 * 
	 * @param table
	 * @return
	 */
	XmlElement createSqlXml(MetaData table, Configuration config);

	/**
	 * 创建操作接口中的方法。
	 * 
	 * @param table
	 * @return
	 */
	Method createMethod(MetaData table, Configuration config);
}
