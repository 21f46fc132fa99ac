/*
 * Converts database column and table names to camel-case Java names.
 */
package com.dalvilix.mybatis.util.generator.core.util;

/**
 * JavaBean 命名工具
 */
public class JavaBeansUtil {

    private JavaBeansUtil() {
    }

    /**
     * 数据库名称转驼峰：user_name -> userName / UserName；全大写的名称先转小写（USER_NAME -> userName）。
     * 下划线以外的非字母数字字符（如空格、-）同样作为分隔符。
     * @param name 列名或表名
     * @param firstCharacterUppercase 首字母是否大写
     * @return 驼峰名称
     */
    public static String getCamelCaseString(String name, boolean firstCharacterUppercase) {
        // Only an all-uppercase name is lowercased, so mixed-case input keeps its inner capitals:
        // UserName with false gives userName.
        if (name.equals(name.toUpperCase())) {
            name = name.toLowerCase();
        }
        StringBuilder sb = new StringBuilder(name.length());
        boolean nextUpper = false;
        for (char c : name.toCharArray()) {
            if (!Character.isLetterOrDigit(c)) {
                // Separators are dropped. A separator before any kept character changes nothing,
                // so _id with true gives Id.
                nextUpper = sb.length() > 0;
            } else if (sb.length() == 0) {
                sb.append(firstCharacterUppercase ? Character.toUpperCase(c) : Character.toLowerCase(c));
            } else {
                sb.append(nextUpper ? Character.toUpperCase(c) : c);
                nextUpper = false;
            }
        }
        return sb.toString();
    }
}
