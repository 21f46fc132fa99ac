/*
 * Declares the abstract base for XML elements that render themselves as text at an indent level.
 */
package com.dalvilix.base.util.generator.core.codegen.dom.xml;

public abstract class Element {
	
	public abstract String getFormattedContent(int indentLevel);
}
