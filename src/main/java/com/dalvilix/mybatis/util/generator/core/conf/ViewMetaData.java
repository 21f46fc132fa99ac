/*
 * Table metadata that reports its type as VIEW and is always read-only.
 */
package com.dalvilix.mybatis.util.generator.core.conf;

/**
 * 视图的元信息，只读
 */
public class ViewMetaData extends TableMetaData {

    @Override
    public String getTableType() {
        return "VIEW";
    }

    @Override
    public boolean isReadonly() {
        return true;
    }
}
