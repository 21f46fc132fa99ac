package com.dalvilix.mybatis.util.generator.core.codegen.dom.xml;

/**
 * 元素
 *
 *
 */
public abstract class Element {

    /**
     * 获取格式化后的内容
     * @param level 缩进级别
     * @return 结果
     */
    public abstract String getFormattedContent(int level);
}
