/*
 * Describes a class field and renders it as a single declaration: the JavaElement head at the
 * given level, the short type name, the name and an optional initialiser.
 */
package com.dalvilix.mybatis.util.generator.core.codegen.dom.java;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的属性
 */
public class Field extends JavaElement {

    private String name;

    private FullyQualifiedJavaType type;

    private String initializationString;

    /** 同时要放到 getter 方法上的注解 */
    private final List<String> annotationsWithGetter = new ArrayList<>();

    /**
     * Leaves name and type null; both must be set before getFormattedContent, which reads them.
     */
    public Field() {
    }

    public Field(String name, FullyQualifiedJavaType type) {
        this.name = name;
        this.type = type;
    }

    /**
     * 添加属性上的注解，并记下它，供生成 getter 时一并放到 getter 上
     * @param annotation 完整的注解文本
     */
    public void addAnnotationWithGetter(String annotation) {
        // Added to the field and also recorded in annotationsWithGetter, so the field and its
        // getter carry the same text.
        addAnnotation(annotation);
        annotationsWithGetter.add(annotation);
    }

    public List<String> getAnnotationsWithGetter() {
        return annotationsWithGetter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FullyQualifiedJavaType getType() {
        return type;
    }

    public void setType(FullyQualifiedJavaType type) {
        this.type = type;
    }

    /**
     * @param initializationString 初始值的 Java 表达式，如 {@code "user"} 或 {@code 1L}
     */
    public void setInitializationString(String initializationString) {
        this.initializationString = initializationString;
    }

    public String getFormattedContent(int level) {
        StringBuilder sb = new StringBuilder();
        appendHead(sb, level);
        sb.append(type.getShortName()).append(' ').append(name);
        // Example: name id, a type whose short name is Long, and initialiser 1L give "Long id =
        // 1L;" after the head.
        if (initializationString != null) {
            sb.append(" = ").append(initializationString);
        }
        return sb.append(';').toString();
    }
}
