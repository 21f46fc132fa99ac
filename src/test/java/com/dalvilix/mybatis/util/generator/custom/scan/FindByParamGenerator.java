/*
 * Generator found by package scanning that gives a table's DAO a findByParam(SqlParam) method. Its
 * select reads all columns, filtered by the where fragment inherited from AbstractGenerator, which
 * is why it extends that class.
 */
package com.dalvilix.mybatis.util.generator.custom.scan;

import com.dalvilix.mybatis.util.generator.core.codegen.SqlOperatorGenerator;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.FullyQualifiedJavaType;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Parameter;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.Attribute;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.TextElement;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.XmlElement;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.core.conf.MetaData;
import com.dalvilix.mybatis.util.generator.gen.AbstractGenerator;

/** A custom generator found by package: {@code List<Map<String, Object>> findByParam(SqlParam param)}. */
public class FindByParamGenerator extends AbstractGenerator implements SqlOperatorGenerator {

    @Override
    public Method createMethod(MetaData table, Configuration config) {
        Method m = new Method("findByParam");
        // Given fully qualified; the written DAO shows the short form List<Map<String, Object>>
        // findByParam(SqlParam param).
        m.setReturnType(new FullyQualifiedJavaType("java.util.List<java.util.Map<java.lang.String, java.lang.Object>>"));
        m.addParameter(new Parameter(new FullyQualifiedJavaType("com.dalvilix.sqlparam.SqlParam"), "param"));
        return m;
    }

    @Override
    public XmlElement createSqlXml(MetaData table, Configuration config) {
        XmlElement select = new XmlElement("select");
        select.addAttribute(new Attribute("id", "findByParam"));
        // resultType map returns each row as a map keyed by column name, e.g. ITEM_NAME, which is
        // how the test reads the result.
        select.addAttribute(new Attribute("resultType", "map"));
        select.addElement(new TextElement("SELECT * FROM " + table.getTableName()));
        select.addElement(getSqlParamWhere());
        return select;
    }
}
