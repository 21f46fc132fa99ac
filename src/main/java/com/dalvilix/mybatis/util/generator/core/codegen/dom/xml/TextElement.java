/*
 * Writes a text node at the given indentation with XML special characters escaped; escape is
 * shared with Attribute.
 */
package com.dalvilix.mybatis.util.generator.core.codegen.dom.xml;

/**
 * XML 文本（如 SQL 片段），输出时转义 &amp; &lt; &gt;
 */
public class TextElement extends Element {

    private final String content;

    public TextElement(String content) {
        this.content = content;
    }

    @Override
    public String getFormattedContent(int level) {
        return XmlElement.indent(new StringBuilder(), level).append(escape(content)).toString();
    }

    static String escape(String s) {
        // & is replaced first so the entities added by the later replacements are not escaped
        // again; for example, a<b&c becomes a&lt;b&amp;c.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
