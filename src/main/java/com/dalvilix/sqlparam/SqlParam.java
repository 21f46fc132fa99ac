/*
 * Combines condition groups into one SQL condition string with bound values, plus an optional
 * order-by clause that getSql does not include.
 */
package com.dalvilix.sqlparam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.lang.Nullable;

/**
 * 查询条件：多组条件（{@link Param}）以 AND / OR 连接，加上可选的排序。
 * <br>例：new SqlParam().and(Param.and().where("age", "&gt;", 18)).or(Param.and().where("name", "IS NULL")).orderBy("id DESC")
 */
public class SqlParam {

    private final List<Param> paramList = new ArrayList<>();

    private String orderBy;

    /** 以 AND 连接一组条件 */
    public SqlParam and(Param param) {
        // and and or overwrite the group's outerOp, so a Param added to two SqlParams keeps the
        // connector set last.
        param.setOuterOp("AND");
        paramList.add(param);
        return this;
    }

    /** 以 OR 连接一组条件 */
    public SqlParam or(Param param) {
        param.setOuterOp("OR");
        paramList.add(param);
        return this;
    }

    /** 排序，如 "id DESC"，是调用者给出的SQL */
    public SqlParam orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * 生成全部条件的SQL，值以 #{name} 占位并以生成的名称放入params
     *
     * @return 没有任何条件时返回null
     */
    @Nullable
    public String getSql(Map<String, Object> params, NameGenerator ng) {
        StringBuilder sql = new StringBuilder();
        for (Param p : paramList) {
            String w = p.getSql(params, ng);
            // Groups without conditions are skipped, and the outerOp of the first non-empty group
            // is never written. For example, and(age > 18).or(name IS NULL) gives (age > #{n0}) OR
            // (name IS NULL).
            if (w != null) {
                if (sql.length() > 0) {
                    sql.append(' ').append(p.getOuterOp()).append(' ');
                }
                sql.append('(').append(w).append(')');
            }
        }
        return sql.length() == 0 ? null : sql.toString();
    }

    /** 条件值的数目 */
    public int getParamSize() {
        // Sums the values every group binds, which equals the number of names getSql will draw.
        int size = 0;
        for (Param p : paramList) {
            size += p.getValueSize();
        }
        return size;
    }

    public List<Param> getParamList() {
        return paramList;
    }

    @Nullable
    public String getOrderBy() {
        return orderBy;
    }
}
