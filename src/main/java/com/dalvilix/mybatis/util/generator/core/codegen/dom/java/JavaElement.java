/*
 * Holds the Javadoc lines, annotations and modifiers shared by generated classes, fields and
 * methods, and writes them as the head of a declaration. Subclasses call appendHead first, then
 * append their own type, name and body to the same builder at the same level.
 */
package com.dalvilix.mybatis.util.generator.core.codegen.dom.java;

import java.util.ArrayList;
import java.util.List;

/**
 * Java 元素（类、接口、属性、方法）的公共部分：注释、注解、修饰符。
 */
public abstract class JavaElement {

    /** 缩进单位 */
    protected static final String INDENT = "    ";

    private final List<String> javaDocLines = new ArrayList<>();

    private final List<String> annotations = new ArrayList<>();

    private JavaVisibility visibility = JavaVisibility.DEFAULT;

    private boolean isStatic;

    private boolean isFinal;

    /**
     * @param line 完整的注释行（包括 /**、* 等符号）
     */
    public void addJavaDocLine(String line) {
        javaDocLines.add(line);
    }

    /**
     * @param annotation 完整的注解文本，如 {@code @Id}
     */
    public void addAnnotation(String annotation) {
        annotations.add(annotation);
    }

    public void setVisibility(JavaVisibility visibility) {
        this.visibility = visibility;
    }

    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    /**
     * 输出注释、注解（各占一行），以及声明行开头的缩进和修饰符
     */
    protected void appendHead(StringBuilder sb, int level) {
        for (String line : javaDocLines) {
            indent(sb, level).append(line).append('\n');
        }
        for (String anno : annotations) {
            indent(sb, level).append(anno).append('\n');
        }
        // Each modifier text ends in a space, so the caller can append the type or name right
        // after. The order is always visibility, static, final.
        indent(sb, level).append(visibility.getValue());
        if (isStatic) {
            sb.append("static ");
        }
        if (isFinal) {
            sb.append("final ");
        }
    }

    /**
     * Adds level copies of four spaces and returns the same builder for chaining; level 0 adds
     * nothing, level 2 adds eight spaces.
     */
    protected static StringBuilder indent(StringBuilder sb, int level) {
        for (int x = 0; x < level; x++) {
            sb.append(INDENT);
        }
        return sb;
    }
}
