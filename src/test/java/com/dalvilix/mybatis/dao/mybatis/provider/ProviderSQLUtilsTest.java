package com.dalvilix.mybatis.dao.mybatis.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The id lists of findByIds / deleteByIds skip null elements: with nothing but nulls, no separator
 * is cut from the start.
 */
class ProviderSQLUtilsTest {

    @Test
    void onlyNullElementsLeaveTheStartWhole() {
        Map<String, Object> param = new HashMap<>();
        assertEquals("()", ProviderSQLUtils.foreach(Arrays.asList(null, null), "(", ")", ",", "id", param));
        assertEquals("IN ()", ProviderSQLUtils.foreach(new Long[] {null}, "IN (", ")", ", ", "id", param));
        assertEquals("IN ()", ProviderSQLUtils.foreach((Object) new String[] {null}, "IN (", ")", ", ", "id", param));
    }
}
