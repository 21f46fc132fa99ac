/*
 * Constant strings for the code generator; VERSION_REMARK joins the version and update date into
 * one remark.
 */
package com.dalvilix.mybatis.util.generator.core.api;

/**
 * <li>描述: 定义一些基本常量</li>
 *
 */
public interface GeneratorConst {

	String VERSION = "0.3.0", AUTHOR = "DevAuthor";
	String LAST_UPDATE_DATE = "2020-01-22"; // 最后更新日期
	String VERSION_REMARK = "此代码由gframework的自动生成框架生成，框架版本：" + VERSION + ", 当前版本最后更新时间：" + LAST_UPDATE_DATE;
}
