/*
 * Version, author tag and a version remark that generated DAO interfaces and mapper XML embed in
 * their headers.
 */
package com.dalvilix.base.util.generator.core.api;

public interface GeneratorConst {

    String VERSION = "0.3.0";
    String AUTHOR = "codegen-author";
    String LAST_UPDATE_DATE = "2020-01-22";
    String VERSION_REMARK = "此代码由gframework的自动生成框架生成，框架版本：" + VERSION + ", 当前版本最后更新时间："+ LAST_UPDATE_DATE;

}
