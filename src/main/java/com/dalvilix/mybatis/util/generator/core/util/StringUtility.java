package com.dalvilix.mybatis.util.generator.core.util;

/**
 * 生成器使用的字符串工具
 */
public class StringUtility {

    private StringUtility() {
    }

    /**
     * @return s 为 null 或空字符串时为 true
     */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * @return s 为 null 或空字符串时返回 defaultValue，否则返回 s
     */
    public static String nvl(String s, String defaultValue) {
        return isEmpty(s) ? defaultValue : s;
    }

    /**
     * 条件值为 null 时视为匹配任意值
     * @param condition 条件值（如配置中的 catalog）
     * @param value 实际值
     * @return condition 为 null 或与 value 相等时为 true
     */
    public static boolean stringIsNullOrEquals(String condition, String value) {
        return condition == null || condition.equals(value);
    }

    /**
     * 按长度切分字符串，最后一段可能较短，如 ("abcde", 2) -> [ab, cd, e]
     */
    public static String[] splitByLength(String s, int length) {
        String[] arr = new String[(s.length() + length - 1) / length];
        for (int x = 0; x < arr.length; x++) {
            arr[x] = s.substring(x * length, Math.min(s.length(), (x + 1) * length));
        }
        return arr;
    }
}
