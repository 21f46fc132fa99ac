package com.dalvilix.base.entity.pojo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 视图，标注后此类型的数据库操作类Dao将不属于系统接管范围，不会生成此类型的dao，service等，且不会生成javabean.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ViewTable {
}
