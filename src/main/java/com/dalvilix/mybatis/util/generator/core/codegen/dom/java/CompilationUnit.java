/*
 * Builds the text of a Java source file from a type name and the imports, super-interfaces and
 * methods collected through the add methods. getFormattedContent renders the body first (subclass
 * members, then each method) while widening a copy of the imports, then writes the package,
 * imports, header and body. Subclasses supply only the keywords and any extra members.
 */
package com.dalvilix.mybatis.util.generator.core.codegen.dom.java;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 一个 Java 源文件中的顶层类型（类或接口）：包名、导入、父接口、方法。
 */
public abstract class CompilationUnit extends JavaElement {

    private final FullyQualifiedJavaType type;

    /**
     * A TreeSet, so imports come out sorted and without duplicates.
     */
    private final Set<String> importedTypes = new TreeSet<>();

    private final List<FullyQualifiedJavaType> superInterfaces = new ArrayList<>();

    private final List<Method> methods = new ArrayList<>();

    protected CompilationUnit(String fullName) {
        this.type = new FullyQualifiedJavaType(fullName);
    }

    public FullyQualifiedJavaType getType() {
        return type;
    }

    /**
     * @param importedType 要导入的类型，如 java.util.Date 或 javax.persistence.*
     */
    public void addImportedType(String importedType) {
        importedTypes.add(importedType);
    }

    public void addSuperInterface(FullyQualifiedJavaType superInterface) {
        superInterfaces.add(superInterface);
    }

    public void addMethod(Method method) {
        methods.add(method);
    }

    /** class 或 interface */
    protected abstract String getKeyword();

    /** 父接口前的关键字：implements 或 extends */
    protected abstract String getSuperInterfaceKeyword();

    /** 输出类型体内方法之前的内容，如属性 */
    protected void appendMembers(StringBuilder sb, Set<String> imports) {
    }

    /**
     * @return 完整的 Java 源文件内容，导入包括方法、父接口中用到的全限定类型
     */
    public String getFormattedContent() {
        // Copied, so repeated calls do not add derived imports to the stored set.
        Set<String> imports = new TreeSet<>(importedTypes);
        StringBuilder body = new StringBuilder();
        appendMembers(body, imports);
        for (Method m : methods) {
            if (m.getReturnType() != null) {
                imports.addAll(m.getReturnType().getImportList());
            }
            for (Parameter p : m.getParameters()) {
                imports.addAll(p.getType().getImportList());
            }
            // The second argument is true only when the keyword is interface.
            body.append(m.getFormattedContent(1, "interface".equals(getKeyword()))).append("\n\n");
        }

        StringBuilder sb = new StringBuilder();
        String pkg = type.getPackageName();
        if (!pkg.isEmpty()) {
            sb.append("package ").append(pkg).append(";\n\n");
        }
        for (FullyQualifiedJavaType s : superInterfaces) {
            imports.addAll(s.getImportList());
        }
        // Example: in package com.a, com.a.User is skipped and java.util.Date is imported; a name
        // with no dot counts as being in the default package.
        for (String imp : imports) {
            // 同包的类型无需导入
            if (!imp.substring(0, Math.max(imp.lastIndexOf('.'), 0)).equals(pkg)) {
                sb.append("import ").append(imp).append(";\n");
            }
        }
        // The blank line is added whenever the set is non-empty, even when every entry was skipped
        // as same-package.
        if (!imports.isEmpty()) {
            sb.append('\n');
        }
        appendHead(sb, 0);
        sb.append(getKeyword()).append(' ').append(type.getShortName());
        for (int x = 0; x < superInterfaces.size(); x++) {
            // Example: interfaces A and B with keyword implements give " implements A, B".
            sb.append(x == 0 ? " " + getSuperInterfaceKeyword() + " " : ", ").append(superInterfaces.get(x).getShortName());
        }
        sb.append(" {\n\n").append(body);
        return sb.append("}\n").toString();
    }
}
