/*
 * Supplies the placeholder names that Param and SqlParam use when binding values.
 */
package com.dalvilix.sqlparam;

/**
 * SQL参数名生成器，每次调用返回一个新的参数名
 */
public interface NameGenerator {

    String next();
}
