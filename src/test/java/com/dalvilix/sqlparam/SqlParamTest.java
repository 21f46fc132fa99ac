/*
 * Checks how Param and SqlParam render conditions into MyBatis placeholder SQL while filling a map
 * with the bound values, named !0, !1 and so on in order.
 */
package com.dalvilix.sqlparam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SqlParamTest {

    @Test
    void eachKindOfConditionRendersPlaceholdersAndBindsValues() {
        Map<String, Object> params = new HashMap<>();
        // Each value takes the next number: one for each comparison, one per IN element, two for
        // BETWEEN and none for IS NULL, so six in all.
        Param p = Param.and().where("age", ">=", 18).where("name", "LIKE", "a%")
                .in("type", Arrays.asList(1, 2)).between("score", 10, 20).where("deleted", "IS NULL");

        assertEquals("age >= #{!0} AND name LIKE #{!1} AND type IN (#{!2},#{!3})"
                + " AND score BETWEEN #{!4} AND #{!5} AND deleted IS NULL", p.getSql(params, new MybatisParamNameCacheGenerator()));
        assertEquals(6, params.size());
        assertEquals("a%", params.get("!1"));
        assertEquals(2, params.get("!3"));
        assertEquals(20, params.get("!5"));
    }

    @Test
    void groupsJoinByTheirOwnOperatorsAndEmptyGroupsAreSkipped() {
        Map<String, Object> params = new HashMap<>();
        SqlParam sp = new SqlParam().and(Param.or().where("a", "=", 1).where("b", "<>", 2))
                .and(Param.and())
                .or(Param.and().where("c", "IS NOT NULL"))
                .orderBy("a DESC");

        // The empty group is dropped, and the first kept group's AND is not written, leaving OR
        // between the two.
        assertEquals("(a = #{!0} OR b <> #{!1}) OR (c IS NOT NULL)", sp.getSql(params, new MybatisParamNameCacheGenerator()));
        assertEquals(2, sp.getParamSize());
        assertEquals("a DESC", sp.getOrderBy());
        // Only empty groups give null, not an empty string.
        assertNull(new SqlParam().and(Param.and()).getSql(params, new MybatisParamNameCacheGenerator()));
    }
}
