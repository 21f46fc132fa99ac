/*
 * Builds a MyBatis dynamic-SQL where clause as an element tree: an outer loop over the groups in
 * paramList, each emitting its outer operator and then a parenthesised list of conditions joined
 * by or or and, with each condition rendered by a choose on its type.
 */
package com.dalvilix.base.util.generator.gen;

import com.dalvilix.base.util.generator.core.codegen.dom.xml.Attribute;
import com.dalvilix.base.util.generator.core.codegen.dom.xml.TextElement;
import com.dalvilix.base.util.generator.core.codegen.dom.xml.XmlElement;

/**
 * 代码生成器
 * 
 *
 */
public abstract class AbstractGenerator {
	
	public XmlElement getSqlParamWhere() {
		XmlElement where = new XmlElement("where");
		XmlElement ifNotNull = new XmlElement("if");
		// When paramList is null the loop is skipped and MyBatis's where tag emits nothing; the
		// where tag also strips a leading AND or OR from its content.
		ifNotNull.addAttribute(new Attribute("test", "paramList != null"));

		XmlElement outerForeach = new XmlElement("foreach");
		outerForeach.addAttribute(new Attribute("collection", "paramList"));
		outerForeach.addAttribute(new Attribute("item", "_sqlParam"));
		// ${} splices outerOp in as raw SQL text, whereas values below go through #{}
		// placeholders.
		outerForeach.addElement(new TextElement("${_sqlParam.outerOp}"));

		XmlElement chooseAndOr = new XmlElement("choose");
		XmlElement whenOr = new XmlElement("when");
		XmlElement otherwiseAnd = new XmlElement("otherwise");
		// A group whose innerOp is 'or' joins its conditions with or; any other value, null
		// included, falls to otherwise and joins with and.
		whenOr.addAttribute(new Attribute("test", "_sqlParam.innerOp == 'or'"));
		chooseAndOr.addElement(whenOr);
		chooseAndOr.addElement(otherwiseAnd);
		outerForeach.addElement(chooseAndOr);

		XmlElement innerForeachAnd = new XmlElement("foreach");
		innerForeachAnd.addAttribute(new Attribute("collection", "_sqlParam.params"));
		innerForeachAnd.addAttribute(new Attribute("item", "_param"));
		innerForeachAnd.addAttribute(new Attribute("open", "("));
		innerForeachAnd.addAttribute(new Attribute("close", ")"));
		innerForeachAnd.addAttribute(new Attribute("separator", "and"));

		XmlElement innerForeachOr = new XmlElement("foreach");
		innerForeachOr.addAttribute(new Attribute("collection", "_sqlParam.params"));
		innerForeachOr.addAttribute(new Attribute("item", "_param"));
		innerForeachOr.addAttribute(new Attribute("open", "("));
		innerForeachOr.addAttribute(new Attribute("close", ")"));
		innerForeachOr.addAttribute(new Attribute("separator", "or"));

		XmlElement choose = new XmlElement("choose");
		innerForeachAnd.addElement(choose);
		innerForeachOr.addElement(choose);
		XmlElement whenType0 = new XmlElement("when");
		XmlElement whenType2 = new XmlElement("when");
		XmlElement whenType3 = new XmlElement("when");
		XmlElement otherwise = new XmlElement("otherwise");
		choose.addElement(whenType0);
		choose.addElement(whenType2);
		choose.addElement(whenType3);
		choose.addElement(otherwise);
		// Branches are tested in order: type 0 writes column and operator with no value, type 2 a
		// parenthesised comma list of bound items, type 3 a BETWEEN range, any other type one
		// bound value.
		whenType0.addAttribute(new Attribute("test", "_param.type == 0"));
		whenType2.addAttribute(new Attribute("test", "_param.type == 2"));
		whenType3.addAttribute(new Attribute("test", "_param.type == 3"));
		whenType0.addElement(new TextElement("${_param.column} ${_param.operator}"));
		whenType2.addElement(new TextElement("${_param.column} ${_param.operator}"));
		XmlElement foreach = new XmlElement("foreach");
		foreach.addAttribute(new Attribute("collection", "_param.value"));
		foreach.addAttribute(new Attribute("item", "_item"));
		foreach.addAttribute(new Attribute("open", "("));
		foreach.addAttribute(new Attribute("close", ")"));
		foreach.addAttribute(new Attribute("separator", ","));
		foreach.addElement(new TextElement("#{_item}"));
		whenType2.addElement(foreach);
		whenType3.addElement(new TextElement("${_param.column} BETWEEN #{_param.value.begin} AND #{_param.value.end}"));
		// Example: an 'and' group with column age, operator >, value 18 (type 1) and column id,
		// operator IN, value [1, 2] (type 2) renders as (age > ? and id IN (?,?)).
		otherwise.addElement(new TextElement("${_param.column} ${_param.operator} #{_param.value}"));

		whenOr.addElement(innerForeachOr);
		otherwiseAnd.addElement(innerForeachAnd);
		ifNotNull.addElement(outerForeach);
		where.addElement(ifNotNull);
		return where;
	}
}
