/*
 * Holds one table's metadata: its names, comment, module and columns. setTableName derives the
 * class name from the raw table name, and getPrimaryKey picks the single primary-key column.
 * Subclasses change only the reported type and the read-only flag.
 */
package com.dalvilix.mybatis.util.generator.core.conf;

import com.dalvilix.mybatis.util.generator.core.util.JavaBeansUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 表的元信息
 */
@Getter
public class TableMetaData implements MetaData {

    @Setter
    private String catalog;
    @Setter
    private String schema;
    /**
     * tableName and formatTableName have no setter, so setTableName keeps the two in step.
     */
    private String tableName;
    /** 去掉忽略的前后缀后的类名，如 T_USER_INFO -> UserInfo */
    private String formatTableName;
    @Setter
    private String tableComment;
    @Setter
    private String moduleName;
    private final List<Column> columns = new ArrayList<>();

    /**
     * 设置表名，并去掉第一个匹配的前缀和后缀（不区分大小写）得出类名
     * @param tableName 表名
     * @param ignorePrefixes 要去掉的前缀
     * @param ignoreSuffixes 要去掉的后缀
     */
    public void setTableName(String tableName, List<String> ignorePrefixes, List<String> ignoreSuffixes) {
        this.tableName = tableName;
        String name = tableName;
        for (String prefix : ignorePrefixes) {
            // Matching ignores case and the first match in list order wins. The name must be
            // longer than the affix, so it is never stripped to empty, and the suffix is checked
            // after the prefix is removed.
            if (name.length() > prefix.length() && name.toUpperCase().startsWith(prefix.toUpperCase())) {
                name = name.substring(prefix.length());
                break;
            }
        }
        for (String suffix : ignoreSuffixes) {
            if (name.length() > suffix.length() && name.toUpperCase().endsWith(suffix.toUpperCase())) {
                name = name.substring(0, name.length() - suffix.length());
                break;
            }
        }
        // For example, T_USER_INFO with prefix T_ becomes USER_INFO, which gives UserInfo.
        this.formatTableName = JavaBeansUtil.getCamelCaseString(name, true);
    }

    public void addColumn(Column column) {
        columns.add(column);
    }

    @Override
    public String getTableType() {
        return "TABLE";
    }

    @Override
    public boolean isReadonly() {
        return false;
    }

    @Override
    public Column getPrimaryKey() {
        // Returns null both when no column is a primary key and when two or more are.
        Column pk = null;
        for (Column col : columns) {
            if (col.isPrimaryKey()) {
                if (pk != null) {
                    return null; // 复合主键
                }
                pk = col;
            }
        }
        return pk;
    }
}
