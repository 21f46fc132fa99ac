package com.dalvilix.mybatis.util.generator.core.codegen;

/**
 * 判断当前表是否不可修改.
 * <p>
 * 当判断此表不可修改，则<b>不处理</b>以下内容：<br>
 * 1. insert 相关方法（不可覆盖，除非自定义）<br>
 * 2. update 相关方法（不可覆盖，除非自定义）<br>
 * 3. delete 相关方法（不可覆盖，除非自定义）<br>
 * </p>
 * <p>
 * 此接口可用于过滤生成的方法。
 * </p>
 */
public interface NeedCanUpdate {
	
}
