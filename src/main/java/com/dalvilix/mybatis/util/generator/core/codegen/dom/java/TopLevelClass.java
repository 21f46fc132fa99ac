/*
 * Renders a generated class whose members are its fields, introduced with class and listing super
 * types after implements.
 */
package com.dalvilix.mybatis.util.generator.core.codegen.dom.java;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 顶层类（生成的实体类）
 */
public class TopLevelClass extends CompilationUnit {

    private final List<Field> fields = new ArrayList<>();

    /**
     * @param fullName 全限定名，如 com.dalvilix.biz.user.entity.pojo.User
     */
    public TopLevelClass(String fullName) {
        super(fullName);
    }

    public void addField(Field field) {
        fields.add(field);
    }

    public List<Field> getFields() {
        return fields;
    }

    @Override
    protected String getKeyword() {
        return "class";
    }

    @Override
    protected String getSuperInterfaceKeyword() {
        return "implements";
    }

    /**
     * Each field's imports go into the shared set, which drops repeats. The field itself is
     * written at level 1 and followed by a blank line.
     */
    @Override
    protected void appendMembers(StringBuilder sb, Set<String> imports) {
        for (Field f : fields) {
            imports.addAll(f.getType().getImportList());
            sb.append(f.getFormattedContent(1)).append("\n\n");
        }
    }
}
