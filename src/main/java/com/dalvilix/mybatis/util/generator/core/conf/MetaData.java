/*
 * Common view of a table, view or synonym as Context builds it: names, type, comment, module,
 * columns and read-only status. getPrimaryKey returns a single Column or null.
 */
package com.dalvilix.mybatis.util.generator.core.conf;

import java.util.List;

/**
 * 表的元信息，主要用于生成脚本。不管是表，视图还是同义词，都可以看成这个表的元信息，所以以MetaData命名。
 *
 */
public interface MetaData {

    public String getCatalog();

    public String getSchema();

    public String getTableName();

    public String getFormatTableName();

    public String getTableType();

    public String getTableComment();

    public List<Column> getColumns();

    public String getModuleName();

    public boolean isReadonly();

    /**
     * 获取主键，如果有复合主键，则为null
     * @return 主键
     */
    public Column getPrimaryKey();

}
