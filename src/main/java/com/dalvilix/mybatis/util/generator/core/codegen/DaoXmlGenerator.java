/*
 * Builds, for one table, a MyBatis mapper XML document and its matching DAO interface from the
 * same SqlOperatorGenerator classes, so each generator can contribute one XML statement and one
 * interface method. Both entry points collect the generators the same way and skip those the table
 * cannot support. Each product then passes through the optional interceptor from the
 * configuration, which may replace or drop it. The XML path also sorts elements into buckets by
 * tag name before attaching them to the mapper root.
 */
package com.dalvilix.mybatis.util.generator.core.codegen;

import com.dalvilix.mybatis.util.generator.core.api.GeneratorConst;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Interface;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.JavaVisibility;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.Attribute;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.Document;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.XmlElement;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.core.conf.MetaData;
import com.dalvilix.mybatis.util.generator.core.interceptor.JavaDaoInterceptor;
import com.dalvilix.mybatis.util.generator.core.interceptor.XmlElementInterceptor;
import com.dalvilix.mybatis.util.generator.core.util.ClassScanner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO和其配置文件生成类.
 *
 * @version 0.3.0
 */
public class DaoXmlGenerator {

	private Configuration config;

	/**
	 * Public and system identifiers written into the DOCTYPE of every generated mapper document.
	 */
	private static final String PUBLIC_ID = "-//mybatis.org//DTD Mapper 3.0//EN";
	private static final String SYSTEM_ID = "http://mybatis.org/dtd/mybatis-3-mapper.dtd";
	
	/**
	 * xml 标签生成的顺序.
	 * 
	 * key = 元素的名称.
	 * value = 需要指定生成顺序优先级数， 越小的值将会放在越前面， 优先级相同的元素会保持原顺序， 值越大的优先级越低， 如果未手动指定的元素将会被放置在所有指定元素的后面， 未指定元素的前后顺序也是不确定的。
	 */
	private Map<String, Integer> xmlOrder = new HashMap<>();
	
	/**
	 * Seven tags get fixed ranks from 0 to 6. createXml sizes its bucket array from this map's
	 * size plus one, so a tag added here gets its own bucket, and the extra last bucket still
	 * collects unranked tags.
	 */
	public DaoXmlGenerator(Configuration config) {
		xmlOrder.put("sql", 0);
		xmlOrder.put("resultMap", 1);
		xmlOrder.put("insert", 2);
		xmlOrder.put("update", 3);
		xmlOrder.put("delete", 4);
		xmlOrder.put("select", 5);
		xmlOrder.put("cache", 6);
		this.config = config;
	}

	/**
	 * 生成 DAO 接口Xml.
	 */
	public Document createXml(MetaData table) {

		XmlElementInterceptor inter = config.getXmlElementInterceptor();
		
		// The basic document already holds the mapper root with its namespace and header comments.
		// The interceptor may swap that root for another element, and the result is written back
		// so the document and the local variable agree.
		Document document = getBasicDocument(table);
		XmlElement mapper = document.getRootElement();
		
		XmlElementInterceptor xmlInter = config.getXmlElementInterceptor();
		
		if (xmlInter != null) {
			mapper = xmlInter.createRootElement(table, mapper, config);
			document.setRootElement(mapper);
		}
		
		// Only the interceptor can make the root null here; a null root means no mapper file is
		// produced for this table.
		if (mapper == null) {
			return null;
		}
		
		List<Class<? extends SqlOperatorGenerator>> list = getAllSqlGenerators();
		
		// One list per rank plus a trailing list for unranked tags. With seven ranks the array
		// holds eight lists, and index 7 catches everything else.
		List<XmlElement>[] els = new List[xmlOrder.size() + 1];
		
		for (int x = 0; x < els.length; x++) {
			els[x] = new ArrayList<>();
		}
		
		for (Class<?> cls : list) {
			try {
				// Generators marked NeedCanUpdate are skipped for read-only tables unless the
				// configuration flag turns that check off. Generators marked NeedPrimaryKey are
				// skipped whenever the table has no primary key.
				boolean canUpdateInvalid = config.isNeedCanUpdateInterfaceInvalid();
				boolean isNeedCanUpdate = NeedCanUpdate.class.isAssignableFrom(cls);
				boolean isReadonly = table.isReadonly();
				if (!canUpdateInvalid && isNeedCanUpdate && isReadonly) {
					continue;
				}
				boolean isNeedPrimaryKey = NeedPrimaryKey.class.isAssignableFrom(cls);
				boolean hasNoPrimaryKey = (table.getPrimaryKey() == null);
				if (isNeedPrimaryKey && hasNoPrimaryKey) {
					continue;
				}
				// A fresh instance is made per generator. If construction or generation throws,
				// the exception is printed and only that generator is skipped; the loop goes on
				// with the rest.
				SqlOperatorGenerator g = (SqlOperatorGenerator) cls.newInstance();
				XmlElement m = g.createSqlXml(table, config);
				if (inter != null) {
					m = inter.createXmlElement(table, m, config);
				}
				if (m != null) {
					// Elements are bucketed by tag name. An "insert" element lands in list 2,
					// while an unranked tag such as "foo" lands in list 7. Within a bucket,
					// elements keep generator discovery order.
					Integer order = this.xmlOrder.get(m.getName());
					if (order == null) {
						order = els.length - 1;
					}
					els[order].add(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		for (List<XmlElement> xmlList : els) {
			for (XmlElement xmlEle : xmlList) {
				mapper.addElement(xmlEle);
			}
		}

		return document;
	}

	private Document getBasicDocument(MetaData table) {
		Document doc = new Document(PUBLIC_ID, SYSTEM_ID);
		// The file name and namespace follow the same "I" + formatted table name + "DAO" pattern
		// as getBasicInterface, so the mapper namespace equals the generated interface's fully
		// qualified name.
		doc.setFileName("I" + table.getFormatTableName() + "DAOMapper.xml");
		XmlElement mapper = new XmlElement("mapper");
		Attribute namespace = new Attribute("namespace",
				config.getBasePackage() + "." + table.getModuleName()  + ".dao.I" + table.getFormatTableName() + "DAO");
		mapper.addAttribute(namespace);
		mapper.addComment(GeneratorConst.VERSION_REMARK);
		mapper.addComment("如果你需要自定义resultMap，sql，包括缓存等，请在同目录下编写一个namespace相同的xml去编写，namespace相同的xml内容是共享的");
		mapper.addComment("操作表：" + table.getTableName());
		mapper.addComment("表注释：" + table.getTableComment());
		doc.setRootElement(mapper);
		return doc;
	}

	/**
	 * 生成 DAO 接口类.
	 */
	public Interface createDao(MetaData table) {

		JavaDaoInterceptor jdinter = config.getJavaDaoInterceptor();

		// The interceptor's createInterface may return null, and then no DAO is produced for this
		// table.
		Interface inter = this.getBasicInterface(table, jdinter);

		if (inter == null) {
			return null;
		}

		List<Class<? extends SqlOperatorGenerator>> list = getAllSqlGenerators();

		// Uses the same skip rules as createXml, so the interface gets a method from each
		// generator that yielded an XML statement, unless an interceptor drops one side.
		for (Class<?> cls : list) {
			try {
				boolean canUpdateInvalid = config.isNeedCanUpdateInterfaceInvalid();
				boolean isNeedCanUpdate = NeedCanUpdate.class.isAssignableFrom(cls);
				boolean isReadonly = table.isReadonly();
				if (!canUpdateInvalid && isNeedCanUpdate && isReadonly) {
					continue;
				}
				boolean isNeedPrimaryKey = NeedPrimaryKey.class.isAssignableFrom(cls);
				boolean hasNoPrimaryKey = (table.getPrimaryKey() == null);
				if (isNeedPrimaryKey && hasNoPrimaryKey) {
					continue;
				}
				SqlOperatorGenerator g = (SqlOperatorGenerator) cls.newInstance();
				Method m = g.createMethod(table, config);
				if(jdinter != null) {
					m = jdinter.createMethod(table, inter, m, config);
				}
				if(m != null) {
					inter.addMethod(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return inter;
	}

	private Interface getBasicInterface(MetaData table, JavaDaoInterceptor jdinter) {

		String fullInterName = config.getBasePackage() + "." + table.getModuleName()  + ".dao.I"
				+ table.getFormatTableName() + "DAO";
		Interface inter = new Interface(fullInterName);
		inter.setVisibility(JavaVisibility.PUBLIC);
		inter.addJavaDocLine("/** ");
		inter.addJavaDocLine(" * " + table.getTableName() + "表对应的DAO操作接口.<br>");
		inter.addJavaDocLine(" * " + table.getTableComment());
		inter.addJavaDocLine(" * ");
		inter.addJavaDocLine(" * <p>" + GeneratorConst.VERSION_REMARK + "</p>");
		inter.addJavaDocLine(" * @since " + LocalDate.now().toString());
		inter.addJavaDocLine(" * @author Alex Doe");
		inter.addJavaDocLine(" * @version " + GeneratorConst.VERSION);
		inter.addJavaDocLine(" */");

		if(jdinter != null) {
			return jdinter.createInterface(table, inter, config);	
		}
		
		return inter;
	}

	/**
	 * Explicitly configured classes come first, then classes found in each configured package,
	 * then the built-in generators. The list is not de-duplicated, so a class found twice runs
	 * twice.
	 */
	private List<Class<? extends SqlOperatorGenerator>> getAllSqlGenerators() {
		List<Class<? extends SqlOperatorGenerator>> list = new ArrayList<>();
		list.addAll(config.getCustomSqlGenerators());
		for (String pac : config.getCustomSqlGeneratorPackage()) {
			list.addAll(ClassScanner.scannerPackage(pac, SqlOperatorGenerator.class));
		}
		list.addAll(ClassScanner.scannerPackage("com.dalvilix.mybatis.util.generator.core.codegen.gen", SqlOperatorGenerator.class));
		return list;
	}

	public static void main(String[] args) {
		System.out.println(SqlOperatorGenerator.class.getPackage().getName());
	}
}
