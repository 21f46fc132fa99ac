package com.dalvilix.base.util.generator.core.interceptor;

import com.dalvilix.base.util.generator.core.codegen.dom.java.Interface;
import com.dalvilix.base.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.base.util.generator.core.conf.Configuration;
import com.dalvilix.base.util.generator.core.conf.MetaData;

/**
 * Dao拦截器
 * 
 *
 */
public interface JavaDaoInterceptor {
	
	/**
	 * 表创建完成回调方法
	 * 
	 * @param table 表元数据
	 * @param inter	当前Dao的接口类模型
	 * @return 修改后的Dao的接口类模型，如果为空则取消本次生成
	 */
	Interface createInterface(MetaData table, Interface inter, Configuration configuration);
	
	/**
	 * 方法创建完成回调方法
	 * 
	 * @param table 表元数据
	 * @param inter	当前Mapper的接口类模型
	 * @param method 当前方法模型
	 * @return 修改后的方法模型，如果为空则取消该方法的生成
	 */
	Method createMethod(MetaData table, Interface inter, Method method, Configuration configuration);

}
