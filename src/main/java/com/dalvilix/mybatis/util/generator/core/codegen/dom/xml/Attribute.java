/*
 * Stores one XML attribute and writes it as name="value" with the value escaped.
 */
package com.dalvilix.mybatis.util.generator.core.codegen.dom.xml;

/**
 * XML 属性
 */
public class Attribute {

    private final String name;

    private final String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return name="value"，值中的 &amp; &lt; " 已转义
     */
    public String getFormattedContent() {
        // Quotes are replaced after escape runs, so the &quot; added here is not turned into
        // &amp;quot;.
        return name + "=\"" + TextElement.escape(value).replace("\"", "&quot;") + "\"";
    }
}
