/*
 * Collects one group of conditions and renders it as SQL whose values are bound through generated
 * names. getSql walks the conditions in insertion order, draws one name per bound value, and
 * stores each value in the caller's map. getValueSize counts the same values, so the two must stay
 * in step.
 */
package com.dalvilix.sqlparam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.lang.Nullable;

/**
 * 一组条件，组内条件以innerOp（and / or）连接；条件的值总是作为参数绑定，列名与操作符是调用者给出的SQL。
 * <br>例：Param.and().where("age", "&gt;=", 18).where("name", "LIKE", "a%").in("type", types)
 */
public class Param {

    /** 无值的条件，如 IS NULL */
    public static final int TYPE_NO_VALUE = 0;
    /** 单值条件，如 =、&lt;&gt;、LIKE */
    public static final int TYPE_SINGLE = 1;
    /** IN 集合条件 */
    public static final int TYPE_IN = 2;
    /** BETWEEN 条件 */
    public static final int TYPE_BETWEEN = 3;

    /**
     * Stays AND until SqlParam.and or SqlParam.or overwrites it.
     */
    private String outerOp = "AND";

    private final String innerOp;

    private final List<Condition> params = new ArrayList<>();

    private Param(String innerOp) {
        this.innerOp = innerOp;
    }

    /** 组内条件以 AND 连接 */
    public static Param and() {
        return new Param("and");
    }

    /** 组内条件以 OR 连接 */
    public static Param or() {
        return new Param("or");
    }

    /** 无值条件，如 where("deleted", "IS NULL") */
    public Param where(String column, String operator) {
        params.add(new Condition(TYPE_NO_VALUE, column, operator, null));
        return this;
    }

    /** 单值条件，如 where("age", "&gt;", 18) */
    public Param where(String column, String operator, Object value) {
        params.add(new Condition(TYPE_SINGLE, column, operator, value));
        return this;
    }

    public Param in(String column, Collection<?> values) {
        params.add(new Condition(TYPE_IN, column, "IN", values));
        return this;
    }

    public Param between(String column, Object begin, Object end) {
        params.add(new Condition(TYPE_BETWEEN, column, "BETWEEN", new Between(begin, end)));
        return this;
    }

    /**
     * 生成本组的SQL，值以 #{name} 占位并以生成的名称放入params
     *
     * @return 本组没有条件时返回null
     */
    @Nullable
    public String getSql(Map<String, Object> params, NameGenerator ng) {
        // this.params is the condition list; the bare params is the caller's value map, which
        // shadows the field here.
        if (this.params.isEmpty()) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        String op = " " + innerOp.toUpperCase() + " ";
        for (Condition c : this.params) {
            if (sql.length() > 0) {
                sql.append(op);
            }
            // With names n0, n1, n2, where("age", ">=", 18).in("type", [1, 2]) gives age >= #{n0}
            // AND type IN (#{n1},#{n2}).
            sql.append(c.column).append(' ').append(c.operator);
            switch (c.type) {
                case TYPE_NO_VALUE:
                    break;
                case TYPE_IN:
                    sql.append(" (");
                    // start marks the position right after "(", so a comma is written only before
                    // the second and later placeholders.
                    int start = sql.length();
                    for (Object v : (Collection<?>) c.value) {
                        sql.append(sql.length() > start ? "," : "").append(bind(v, params, ng));
                    }
                    sql.append(')');
                    break;
                case TYPE_BETWEEN:
                    Between b = (Between) c.value;
                    // begin is bound before end, so it takes the earlier name.
                    sql.append(' ').append(bind(b.begin, params, ng)).append(" AND ").append(bind(b.end, params, ng));
                    break;
                default:
                    sql.append(' ').append(bind(c.value, params, ng));
            }
        }
        return sql.toString();
    }

    /**
     * Each call uses up one name and stores the value under it, so values reach the SQL only as
     * #{} placeholders.
     */
    private static String bind(Object value, Map<String, Object> params, NameGenerator ng) {
        String name = ng.next();
        params.put(name, value);
        return "#{" + name + "}";
    }

    int getValueSize() {
        int size = 0;
        for (Condition c : params) {
            // The type code doubles as the count because TYPE_NO_VALUE is 0 and TYPE_SINGLE is 1.
            // One single condition, an IN of three and a BETWEEN give 1 + 3 + 2 = 6, the number of
            // names getSql draws.
            size += c.type == TYPE_IN ? ((Collection<?>) c.value).size() : c.type == TYPE_BETWEEN ? 2 : c.type;
        }
        return size;
    }

    void setOuterOp(String outerOp) {
        this.outerOp = outerOp;
    }

    public String getOuterOp() {
        return outerOp;
    }

    public String getInnerOp() {
        return innerOp;
    }

    public List<Condition> getParams() {
        return params;
    }

    /**
     * 单个条件
     */
    public static class Condition {
        private final int type;
        private final String column;
        private final String operator;
        /**
         * Holds a Collection for TYPE_IN, a Between for TYPE_BETWEEN and null for TYPE_NO_VALUE;
         * getSql casts it by type.
         */
        private final Object value;

        Condition(int type, String column, String operator, Object value) {
            this.type = type;
            this.column = column;
            this.operator = operator;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public String getColumn() {
            return column;
        }

        public String getOperator() {
            return operator;
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * BETWEEN 条件的两端
     */
    public static class Between {
        private final Object begin;
        private final Object end;

        Between(Object begin, Object end) {
            this.begin = begin;
            this.end = end;
        }

        public Object getBegin() {
            return begin;
        }

        public Object getEnd() {
            return end;
        }
    }
}
