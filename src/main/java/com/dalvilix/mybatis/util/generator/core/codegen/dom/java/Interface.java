/*
 * Declares a generated interface: the compilation-unit code writes the keyword interface and lists
 * its super types after extends.
 */
package com.dalvilix.mybatis.util.generator.core.codegen.dom.java;

/**
 * 接口（生成的 DAO）
 */
public class Interface extends CompilationUnit {

    /**
     * @param fullName 全限定名，如 com.dalvilix.biz.user.dao.IUserDAO
     */
    public Interface(String fullName) {
        super(fullName);
    }

    @Override
    protected String getKeyword() {
        return "interface";
    }

    @Override
    protected String getSuperInterfaceKeyword() {
        return "extends";
    }
}
