package com.dalvilix.base.util.generator.core.interceptor;

import com.dalvilix.base.util.generator.core.codegen.dom.xml.XmlElement;
import com.dalvilix.base.util.generator.core.conf.Configuration;
import com.dalvilix.base.util.generator.core.conf.MetaData;

/**
 * XmlMapper拦截器
 * 
 *
 */
public interface XmlElementInterceptor {
	
	/**
	 * SQL语句创建完成回调方法
	 * 
	 * @param table 表元数据
	 * @param element	当前SQL语句的模型
	 * @return 修改后的SQL语句模型，如果为空则取消当前SQL的生成
	 */
	XmlElement createXmlElement(MetaData table, XmlElement element, Configuration configuration);
	
	/**
	 * 根标签创建完成回调方法
	 * 
	 * @param table 表元数据
	 * @param rootElement	当前根标签的模型
	 * @return 修改后的根标签模型，如果为空则取消本次生成
	 */
	XmlElement createRootElement(MetaData table, XmlElement rootElement, Configuration configuration);
	
}
