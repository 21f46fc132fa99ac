/*
 * Generator registered by class that gives a table's DAO a no-argument countAll method returning
 * long, plus a matching select in its mapper.
 */
package com.dalvilix.mybatis.util.generator.custom;

import com.dalvilix.mybatis.util.generator.core.codegen.SqlOperatorGenerator;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.FullyQualifiedJavaType;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.Attribute;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.TextElement;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.XmlElement;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.core.conf.MetaData;

/** A custom generator added by class: {@code long countAll()}. */
public class CountAllGenerator implements SqlOperatorGenerator {

    @Override
    public Method createMethod(MetaData table, Configuration config) {
        Method m = new Method("countAll");
        m.setReturnType(new FullyQualifiedJavaType("long"));
        return m;
    }

    @Override
    public XmlElement createSqlXml(MetaData table, Configuration config) {
        // The select id equals the method name, which is how MyBatis binds the DAO method to this
        // statement; the table's own name goes into the SQL, so T_ORDER_ITEM is counted under its
        // prefixed name.
        XmlElement select = new XmlElement("select");
        select.addAttribute(new Attribute("id", "countAll"));
        select.addAttribute(new Attribute("resultType", "long"));
        select.addElement(new TextElement("SELECT COUNT(*) FROM " + table.getTableName()));
        return select;
    }
}
