/*
 * Pairs a type with a name and prints them as one declaration using the type's short name, so
 * imports for the type must be collected from getType separately.
 */
package com.dalvilix.mybatis.util.generator.core.codegen.dom.java;

/**
 * 方法参数
 */
public class Parameter {

    private final FullyQualifiedJavaType type;

    private final String name;

    public Parameter(FullyQualifiedJavaType type, String name) {
        this.type = type;
        this.name = name;
    }

    public FullyQualifiedJavaType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type.getShortName() + " " + name;
    }
}
