/*
 * Holds a mapper XML document: the DOCTYPE public and system ids, the root element, and the file
 * name used when the document is written out.
 */
package com.dalvilix.mybatis.util.generator.core.codegen.dom.xml;

/**
 * XML 文档（生成的 mapper 文件）
 */
public class Document {

    private final String publicId;

    private final String systemId;

    private XmlElement rootElement;

    /** 写入时使用的文件名 */
    private String fileName;

    public Document(String publicId, String systemId) {
        this.publicId = publicId;
        this.systemId = systemId;
    }

    public XmlElement getRootElement() {
        return rootElement;
    }

    public void setRootElement(XmlElement rootElement) {
        this.rootElement = rootElement;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return XML 声明、DOCTYPE 和根元素
     */
    public String getFormattedContent() {
        // The DOCTYPE uses the root element's name, so setRootElement must be called first. The
        // root is written at level 0, and fileName plays no part in the output.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE " + rootElement.getName() + " PUBLIC \"" + publicId + "\" \"" + systemId + "\">\n"
                + rootElement.getFormattedContent(0) + "\n";
    }
}
