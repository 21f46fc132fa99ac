/*
 * Maps each access level to the text written before a declaration; DEFAULT writes nothing, so the
 * declaration gets no access modifier.
 */
package com.dalvilix.mybatis.util.generator.core.codegen.dom.java;

/**
 * Java 访问修饰符
 */
public enum JavaVisibility {

    PUBLIC("public "), DEFAULT(""), PRIVATE("private ");

    private final String value;

    JavaVisibility(String value) {
        this.value = value;
    }

    /**
     * @return 修饰符文本（带一个尾随空格，DEFAULT 为空字符串）
     */
    public String getValue() {
        return value;
    }
}
