/*
 * Converts names between camel case and underscore form.
 */
package com.dalvilix.util;

/**
 * 字符串工具
 */
public class GStringUtils {

    private GStringUtils() {
    }

    /**
     * 驼峰转下划线：userName -> user_name，UserInfo -> user_info
     */
    public static String toMapUnderscore(String name) {
        StringBuilder sb = new StringBuilder(name.length() + 8);
        for (int x = 0; x < name.length(); x++) {
            char c = name.charAt(x);
            // Every uppercase letter after the first character starts a new segment, so userID
            // becomes user_i_d; a leading capital is only lowercased.
            if (Character.isUpperCase(c)) {
                if (x > 0) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 下划线转驼峰：user_name -> userName，USER_NAME -> userName（全大写的列名先转为小写）
     */
    public static String toCamelCase(String name) {
        if (name.equals(name.toUpperCase())) {
            name = name.toLowerCase();
        }
        StringBuilder sb = new StringBuilder(name.length());
        boolean upper = false;
        for (int x = 0; x < name.length(); x++) {
            char c = name.charAt(x);
            // Only underscores separate words here, and the first kept character keeps its case:
            // User_name gives UserName, _id gives id, and a__b gives aB.
            if (c == '_') {
                upper = sb.length() > 0;
            } else if (upper) {
                sb.append(Character.toUpperCase(c));
                upper = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
