package com.dalvilix.mybatis.dao.mybatis.provider;

import com.dalvilix.util.GUtils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 针对于XMLLanguageDriver的工具，主要用于foreach遍历集合
 */
public class ProviderSQLUtils {

    /**
     * Only static helpers; not meant to be instantiated.
     */
    private ProviderSQLUtils() {
    }

    /**
     * foreach遍历集合，并填充其中的值至param中。
     *
     * @param collection 遍历的集合
     * @param start SQL语句块的开头
     * @param end SQL语句块的结尾
     * @param separator 集合值间的分隔符
     * @param item 集合每项元素注入SQL时的变量名
     * @param param 输出到xml解析时的参数载体
     * @return 输出到xml解析时的SQL模板
     */
    public static String foreach(Collection<?> collection, String start, String end,
                                 String separator, String item, Map<String, Object> param) {
        // A null or empty collection yields "", so neither start nor end is emitted either.
        if(collection == null || collection.isEmpty()) {
            return "";
        }
        if(start == null) {
            start = "";
        }
        if(end == null) {
            end = "";
        }
        if(separator == null) {
            separator = " ";
        }
        if(item == null) {
            item = "item";
        }
        StringBuilder sql = new StringBuilder(start);
        int index = 0;
        for (Object obj : collection) {
            if(obj == null) {
                continue;
            }
            // index counts only non-null elements, so names stay consecutive: item "id" over [a,
            // null, b] gives "!id0" and "!id1".
            String n = generatorParamName(item, index ++);
            sql.append("#{").append(n).append('}').append(separator);
            if(param != null) {
                param.put(n, obj);
            }
        }
        // Strips the separator added after the last placeholder, if any. With start "(", separator
        // ",", end ")" and two items, "(#{!item0},#{!item1}," becomes "(#{!item0},#{!item1})".
        if(index > 0) {
            sql.delete(sql.length() - separator.length(), sql.length());
        }
        return sql.append(end).toString();
    }

    /**
     * foreach遍历集合，并填充其中的值至param中。
     *
     * @param array 遍历的数组
     * @param start SQL语句块的开头
     * @param end SQL语句块的结尾
     * @param separator 集合值间的分隔符
     * @param item 集合每项元素注入SQL时的变量名
     * @param param 输出到xml解析时的参数载体
     * @return 输出到xml解析时的SQL模板
     */
    public static String foreach(Object[] array, String start, String end,
            String separator, String item, Map<String, Object> param) {
        if(array == null || array.length == 0) {
            return "";
        }
        if(start == null) {
            start = "";
        }
        if(end == null) {
            end = "";
        }
        if(separator == null) {
            separator = " ";
        }
        if(item == null) {
            item = "item";
        }
        StringBuilder sql = new StringBuilder(start);
        int index = 0;
        for(int x = 0; x < array.length; x ++) {
            Object obj = array[x];
            if (obj == null) {
                continue;
            }
            // Same naming as the collection overload, so both produce identical templates for the
            // same values.
            String n = generatorParamName(item, index++);
            sql.append("#{").append(n).append('}').append(separator);
            if(param != null) {
                param.put(n, obj);
            }
        }
        if(index > 0) {
            sql.delete(sql.length() - separator.length(), sql.length());
        }
        return sql.append(end).toString();
    }

    /**
     * foreach遍历集合，并填充其中的值至param中。
     *
     * @param array 遍历的数组
     * @param start SQL语句块的开头
     * @param end SQL语句块的结尾
     * @param separator 集合值间的分隔符
     * @param item 集合每项元素注入SQL时的变量名
     * @param param 输出到xml解析时的参数载体
     * @return 输出到xml解析时的SQL模板
     */
    public static String foreach(Object array, String start, String end,
            String separator, String item, Map<String, Object> param) {
        // Also returns "" when the object is not an array, which lets primitive arrays reach this
        // overload.
        if(array == null || !array.getClass().isArray()
                || Array.getLength(array) == 0) {
            return "";
        }
        if(start == null) {
            start = "";
        }
        if(end == null) {
            end = "";
        }
        // Single-element arrays because the lambda below may only capture effectively final
        // locals, and the counter must change per element.
        String[] _separator = new String[] {separator == null ? " " : separator};
        String[] _item = new String[] {item == null ? "item" : item};
        StringBuilder sql = new StringBuilder(start);
        int[] index = new int[] {0};
        GUtils.arrayForeach(array, obj -> {
            if(obj == null) {
                return;
            }
            String n = generatorParamName(_item[0], index[0] ++);
            sql.append("#{").append(n).append('}').append(_separator[0]);
            if(param != null) {
                param.put(n, obj);
            }
        });
        // Same trailing-separator removal as the other overloads.
        if(index[0] > 0) {
            sql.delete(sql.length() - _separator[0].length(), sql.length());
        }
        return sql.append(end).toString();
    }

    /**
     * 生成参数名
     * @param item 元素变量名
     * @param index 坐标
     * @return 参数名
     */
    public static String generatorParamName(String item, int index) {
        // A leading "!" can never appear in a Java field name, so generated keys stay apart from
        // entity property names in the same param map.
        return "!" + item + index;
    }

    /**
     * 生成参数名
     * @param index 坐标
     * @return 参数名
     */
    public static String generatorParamName(int index) {
        return "!" + index;
    }
}
