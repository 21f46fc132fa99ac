package com.dalvilix.mybatis.util.generator.core.codegen;

/**
 * 判断当前表是否拥有主键.
 * 
 * <p>
 * 当判断此表没有主键，则<b>不处理</b>以下内容：<br>
 * 1. 自定义 select 相关方法<br>
 * 相关方法：
 * <ul>
 * <li>根据主键查询: 		select 方法生成</li>
 * <li>根据主键更新：  		update 方法生成</li>
 * <li>根据主键删除： 		delete 方法生成</li>
 * </ul>
 * </p>
 * <p>
 * 此接口可用于过滤生成的方法。
 * </p>
 */
public interface NeedPrimaryKey {

}
