/*
 * Parses a Java type name, which may be generic, into a base name and a tree of argument types. It
 * renders the type with simple names and collects the fully qualified names that need imports. The
 * constructor splits the arguments recursively, so getShortName and getImportList walk the same
 * tree. One call to getImportList can repeat a name, and TopLevelClass adds the results to a set
 * that drops repeats.
 */
package com.dalvilix.mybatis.util.generator.core.codegen.dom.java;

import java.util.ArrayList;
import java.util.List;

/**
 * Java 类型，名称可以是全限定名（com.a.User）或简单名（Date、long、byte[]），可带泛型参数（java.util.List&lt;com.a.User&gt;）。
 * <p>代码中以简单名输出，全限定的类型由 {@link #getImportList()} 给出需要导入的类。</p>
 */
public class FullyQualifiedJavaType {

    /** 不含泛型参数的名称（可能带数组后缀 []） */
    private final String baseName;

    /**
     * Argument types in declaration order; empty for a non-generic name.
     */
    private final List<FullyQualifiedJavaType> typeArguments = new ArrayList<>();

    public FullyQualifiedJavaType(String name) {
        name = name.trim();
        int lt = name.indexOf('<');
        if (lt < 0) {
            this.baseName = name;
            return;
        }
        this.baseName = name.substring(0, lt).trim();
        // 按顶层逗号拆分泛型参数：Map<String, List<Long>> -> String | List<Long>
        String args = name.substring(lt + 1, name.lastIndexOf('>'));
        int depth = 0;
        int start = 0;
        for (int x = 0; x < args.length(); x++) {
            char c = args.charAt(x);
            if (c == '<') {
                depth++;
            } else if (c == '>') {
                depth--;
            } else if (c == ',' && depth == 0) {
                typeArguments.add(new FullyQualifiedJavaType(args.substring(start, x)));
                start = x + 1;
            }
        }
        // The text after the last top-level comma is the final argument, so a single argument with
        // no comma is added only here.
        typeArguments.add(new FullyQualifiedJavaType(args.substring(start)));
    }

    public static FullyQualifiedJavaType getStringInstance() {
        return new FullyQualifiedJavaType("java.lang.String");
    }

    /**
     * @return 包名，简单名时为空字符串
     */
    public String getPackageName() {
        int index = baseName.lastIndexOf('.');
        return index < 0 ? "" : baseName.substring(0, index);
    }

    /**
     * @return 简单名，不含泛型参数，如 List
     */
    public String getShortNameWithoutTypeArguments() {
        return baseName.substring(baseName.lastIndexOf('.') + 1);
    }

    /**
     * @return 简单名，泛型参数也以简单名给出，如 List&lt;User&gt;
     */
    public String getShortName() {
        if (typeArguments.isEmpty()) {
            return getShortNameWithoutTypeArguments();
        }
        StringBuilder sb = new StringBuilder(getShortNameWithoutTypeArguments()).append('<');
        for (int x = 0; x < typeArguments.size(); x++) {
            sb.append(x == 0 ? "" : ", ").append(typeArguments.get(x).getShortName());
        }
        return sb.append('>').toString();
    }

    /**
     * @return 需要导入的全限定类名（本类型及其泛型参数中带包名的类型，java.lang 除外）
     */
    public List<String> getImportList() {
        List<String> list = new ArrayList<>();
        // Array suffixes are removed first, so java.util.Date[] imports java.util.Date.
        String name = baseName.replace("[]", "");
        // indexOf('.') > 0 skips simple names such as long or Date. Only the exact java.lang
        // package is left out, so java.lang.reflect.Field is still imported.
        if (name.indexOf('.') > 0 && !"java.lang".equals(name.substring(0, name.lastIndexOf('.')))) {
            list.add(name);
        }
        for (FullyQualifiedJavaType arg : typeArguments) {
            list.addAll(arg.getImportList());
        }
        return list;
    }
}
