/*
 * Identifies a table by catalog, schema and name pattern; Lombok equality over all three fields
 * lets it serve as a map key.
 */
package com.dalvilix.mybatis.util.generator.core.conf;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * 表的全称：catalog、schema 和表名的正则表达式（null 表示不限）
 */
@Getter
@AllArgsConstructor
@EqualsAndHashCode
public class DbFullName {

    private final String catalog;
    private final String schema;
    private final String nameReg;
}
