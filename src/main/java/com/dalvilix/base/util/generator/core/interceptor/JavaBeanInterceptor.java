package com.dalvilix.base.util.generator.core.interceptor;

import com.dalvilix.base.util.generator.core.codegen.dom.java.Field;
import com.dalvilix.base.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.base.util.generator.core.codegen.dom.java.TopLevelClass;
import com.dalvilix.base.util.generator.core.conf.Column;
import com.dalvilix.base.util.generator.core.conf.Configuration;
import com.dalvilix.base.util.generator.core.conf.MetaData;

/**
 * JavaBean拦截器
 * 
 *
 */
public interface JavaBeanInterceptor {
	
	/**
	 * 表创建完成回调方法
	 * 
	 * @param table 表元数据
	 * @param topLevelClass	当前JavaBean的实体类模型
	 * @return 修改后的JavaBean的实体类模型，如果为空则取消本次生成
	 */
	TopLevelClass createTable(MetaData table, TopLevelClass topLevelClass, Configuration configuration);
	
	/**
	 * 字段创建完成回调方法
	 * 
	 * @param table 表元数据
	 * @param topLevelClass	当前JavaBean的实体类模型
	 * @param field 当前字段的模型
	 * @param column 当前字段的数据库元数据
	 * @return 修改后的字段模型，如果为空则取消该字段的生成
	 */
	Field createField(MetaData table, TopLevelClass topLevelClass, Field field, Column column, Configuration configuration);
	
	/**
	 * Setter创建完成回调方法
	 * 
	 * @param table 表元数据
	 * @param topLevelClass	当前JavaBean的实体类模型
	 * @param setter 当前Setter的模型
	 * @param column 当前字段的数据库元数据
	 * @return 修改后的Setter模型，如果为空则取消该Setter的生成
	 */
	Method createSetter(MetaData table, TopLevelClass topLevelClass, Method setter, Column column, Configuration configuration);

	/**
	 * Getter创建完成回调方法
	 * 
	 * @param table 表元数据
	 * @param topLevelClass	当前JavaBean的实体类模型
	 * @param getter 当前Getter的模型
	 * @param column 当前字段的数据库元数据
	 * @return 修改后的Getter模型，如果为空则取消该Getter的生成
	 */
	Method createGetter(MetaData table, TopLevelClass topLevelClass, Method getter, Column column, Configuration configuration);

	/**
	 * 完成创建回调方法
	 * 
	 * @param table 表元数据
	 * @param topLevelClass 创建完成的JavaBean的实体类模型
	 * @return 修改后的JavaBean的实体类模型，如果为空则取消本次生成
	 */
	TopLevelClass afterCreate(MetaData table, TopLevelClass topLevelClass, Configuration configuration);

}
