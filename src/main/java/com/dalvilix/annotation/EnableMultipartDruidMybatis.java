package com.dalvilix.annotation;

import com.dalvilix.mybatis.config.DataSourceDruidConfig;
import com.dalvilix.mybatis.config.MybatisConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/***
 * 开启多数据源额Druid-Mybatis功能。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({MybatisConfig.class, DataSourceDruidConfig.class})
public @interface EnableMultipartDruidMybatis
{

}
