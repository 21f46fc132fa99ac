/*
 * Table metadata that reports its type as SYNONYM and is always read-only.
 */
package com.dalvilix.mybatis.util.generator.core.conf;

/**
 * 同义词的元信息，按只读处理（其 DAO 只有查询）
 */
public class SynonymMetaData extends TableMetaData {

    @Override
    public String getTableType() {
        return "SYNONYM";
    }

    @Override
    public boolean isReadonly() {
        return true;
    }
}
