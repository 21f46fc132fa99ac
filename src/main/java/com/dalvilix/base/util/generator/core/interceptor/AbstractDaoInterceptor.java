/*
 * No-op base for Dao interceptors: both callbacks hand back the model they were given unchanged,
 * so a subclass overrides only the hook it needs, and the non-null return keeps generation going
 * rather than cancelling it.
 */
package com.dalvilix.base.util.generator.core.interceptor;

import com.dalvilix.base.util.generator.core.codegen.dom.java.Interface;
import com.dalvilix.base.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.base.util.generator.core.conf.Configuration;
import com.dalvilix.base.util.generator.core.conf.MetaData;

/**
 * 抽象的Dao拦截器
 * 
 *
 */
public abstract class AbstractDaoInterceptor implements JavaDaoInterceptor {


	/** 
	 * 表创建完成回调方法
	 */
	public Interface createInterface(MetaData table, Interface inter, Configuration configuration) {
		return inter;
	}

	/** 
	 * 方法创建完成回调方法
	 */
	public Method createMethod(MetaData table, Interface inter, Method method,
			Configuration configuration) {
		return method;
	}

}
