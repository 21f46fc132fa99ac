/*
 * Models a generated method or constructor and renders it as one string. The output is the
 * inherited head, the return type, the parameter list, then either a semicolon for an interface or
 * an indented body.
 */
package com.dalvilix.mybatis.util.generator.core.codegen.dom.java;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 方法（或构造器）
 */
public class Method extends JavaElement {

    private final String name;

    private boolean constructor;

    /** null 时为 void */
    private FullyQualifiedJavaType returnType;

    private final List<Parameter> parameters = new ArrayList<>();

    private final List<String> bodyLines = new ArrayList<>();

    public Method(String name) {
        this.name = name;
    }

    public void setConstructor(boolean constructor) {
        this.constructor = constructor;
    }

    public FullyQualifiedJavaType getReturnType() {
        return returnType;
    }

    public void setReturnType(FullyQualifiedJavaType returnType) {
        this.returnType = returnType;
    }

    public void addParameter(Parameter parameter) {
        parameters.add(parameter);
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public void addBodyLine(String line) {
        bodyLines.add(line);
    }

    /**
     * @param level 缩进级别
     * @param inInterface 为 true 时只输出声明（接口方法），不输出方法体
     * @return 方法的代码
     */
    public String getFormattedContent(int level, boolean inInterface) {
        StringBuilder sb = new StringBuilder();
        appendHead(sb, level);
        // Constructors carry no return type; a null returnType prints as void.
        if (!constructor) {
            sb.append(returnType == null ? "void" : returnType.getShortName()).append(' ');
        }
        sb.append(name).append('(');
        sb.append(parameters.stream().map(Parameter::toString).collect(Collectors.joining(", "))).append(')');
        if (inInterface) {
            return sb.append(';').toString();
        }
        sb.append(" {\n");
        for (String line : bodyLines) {
            // Empty body lines become a bare newline, so blank lines carry no indentation.
            if (!line.isEmpty()) {
                indent(sb, level + 1).append(line);
            }
            sb.append('\n');
        }
        // The closing brace gets no trailing newline, so the caller adds separators. For example,
        // level 1 with the body line "return id;" puts that line at eight spaces and } at four.
        return indent(sb, level).append('}').toString();
    }
}
