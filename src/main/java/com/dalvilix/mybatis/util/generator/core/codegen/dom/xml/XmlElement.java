/*
 * Builds an XML tree of elements, text and comments and renders it with two spaces of indentation
 * per level. Children render in the order added, each one level deeper than its parent.
 */
package com.dalvilix.mybatis.util.generator.core.codegen.dom.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * XML 元素，可包含属性、子元素、文本和注释
 */
public class XmlElement extends Element {

    private static final String INDENT = "  ";

    private final String name;

    private final List<Attribute> attributes = new ArrayList<>();

    private final List<Element> elements = new ArrayList<>();

    public XmlElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addAttribute(Attribute attribute) {
        attributes.add(attribute);
    }

    public void addElement(Element element) {
        elements.add(element);
    }

    /**
     * 在当前位置添加一条注释 &lt;!-- comment --&gt;（XML注释中不能出现的 "--" 输出为 "- -"）
     * @param comment 注释内容
     */
    public void addComment(String comment) {
        // The comment is kept as an anonymous element so it renders in its place among the
        // children. The lookahead inserts a space after each dash that is followed by another
        // dash, so --- becomes - - -.
        elements.add(new Element() {
            @Override
            public String getFormattedContent(int level) {
                return indent(new StringBuilder(), level).append("<!-- ").append(comment.replaceAll("-(?=-)", "- "))
                        .append(" -->").toString();
            }
        });
    }

    @Override
    public String getFormattedContent(int level) {
        StringBuilder sb = indent(new StringBuilder(), level).append('<').append(name);
        for (Attribute attr : attributes) {
            sb.append(' ').append(attr.getFormattedContent());
        }
        // An element without children closes itself as <name ... />.
        if (elements.isEmpty()) {
            return sb.append(" />").toString();
        }
        sb.append(">\n");
        for (Element e : elements) {
            sb.append(e.getFormattedContent(level + 1)).append('\n');
        }
        // Each child is followed by a newline but the closing tag is not, so the parent controls
        // the line ending.
        return indent(sb, level).append("</").append(name).append('>').toString();
    }

    static StringBuilder indent(StringBuilder sb, int level) {
        for (int x = 0; x < level; x++) {
            sb.append(INDENT);
        }
        return sb;
    }
}
