/*
 * Builds the MyBatis dynamic-SQL `<where>` fragment that generated mapper statements reuse to
 * filter on a runtime `paramList`. The nested `XmlElement` tree has four levels: an outer loop
 * over parameter groups, a choice of the joining word inside each group, an inner loop over single
 * conditions, and a choice of SQL shape per condition. In the emitted text, `${...}` is inserted
 * as-is and `#{...}` becomes a bound JDBC parameter.
 */
package com.dalvilix.mybatis.util.generator.gen;

import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.Attribute;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.TextElement;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.XmlElement;

public abstract class AbstractGenerator {
    
    /**
     * Example: one group with outerOp "and" and innerOp "or", holding {age, >, 18, type 1} and
     * {id, in, [1,2], type 2}, renders as "and (age > ? or id in (?,?))". MyBatis's where then
     * trims the leading AND.
     */
    public XmlElement getSqlParamWhere() {
        XmlElement where = new XmlElement("where");
        XmlElement ifNotNull = new XmlElement("if");
        // When paramList is null, the where element has no content, so no WHERE clause is emitted.
        ifNotNull.addAttribute(new Attribute("test", "paramList != null"));
    
        XmlElement outerForeach = new XmlElement("foreach");
        outerForeach.addAttribute(new Attribute("collection", "paramList"));
        outerForeach.addAttribute(new Attribute("item", "_sqlParam"));
        // Each group's outerOp text is written before its parenthesised conditions and links it to
        // the previous group.
        outerForeach.addElement(new TextElement("${_sqlParam.outerOp}"));
        
        XmlElement chooseAndOr = new XmlElement("choose");
        XmlElement whenOr = new XmlElement("when");
        XmlElement otherwiseAnd = new XmlElement("otherwise");
        
        // Only the exact value 'or' joins a group's conditions with OR. Any other innerOp,
        // including null, falls to the AND branch.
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
    
        
        // The same choose instance is added under both inner loops, so any change to it shows up
        // in both the AND and OR branches.
        XmlElement choose = new XmlElement("choose");
        innerForeachAnd.addElement(choose);
        innerForeachOr.addElement(choose);
    
        XmlElement whenSimple = new XmlElement("when");
        XmlElement whenIn = new XmlElement("when");
        XmlElement whenBetween = new XmlElement("when");
        XmlElement otherwise = new XmlElement("otherwise");
        choose.addElement(whenSimple);
        choose.addElement(whenIn);
        choose.addElement(whenBetween);
        choose.addElement(otherwise);
        
        // Types 0, 2 and 3 have their own shapes. Type 1 and any other value use the otherwise
        // branch, "column operator #{value}".
        whenSimple.addAttribute(new Attribute("test", "_param.type == 0"));
        whenIn.addAttribute(new Attribute("test", "_param.type == 2"));
        whenBetween.addAttribute(new Attribute("test", "_param.type == 3"));
    
        
        // Type 0 emits no value at all, so the operator text must be complete by itself.
        whenSimple.addElement(new TextElement("${_param.column} ${_param.operator}"));
        whenIn.addElement(new TextElement("${_param.column} ${_param.operator}"));
    
        // For type 2, value must be a collection, and each item becomes a bound parameter: [1,2]
        // renders as "(?,?)".
        XmlElement foreach = new XmlElement("foreach");
        foreach.addAttribute(new Attribute("collection", "_param.value"));
        foreach.addAttribute(new Attribute("item", "_item"));
        foreach.addAttribute(new Attribute("open", "("));
        foreach.addAttribute(new Attribute("close", ")"));
        foreach.addAttribute(new Attribute("separator", ","));
        foreach.addElement(new TextElement("#{_item}"));
        
        whenIn.addElement(foreach);
        // For type 3, value must expose begin and end properties.
        whenBetween.addElement(new TextElement("${_param.column} BETWEEN #{_param.value.begin} AND #{_param.value.end}"));
        otherwise.addElement(new TextElement("${_param.column} ${_param.operator} #{_param.value}"));
    
        whenOr.addElement(innerForeachOr);
        otherwiseAnd.addElement(innerForeachAnd);
    
        ifNotNull.addElement(outerForeach);
    
        where.addElement(ifNotNull);
        return where;
    }
}
