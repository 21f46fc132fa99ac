/*
 * Turns one table's metadata into a JPA-annotated POJO class. getBasicClass sets up the class with
 * its @Table annotation, serialVersionUID and Javadoc. createFields adds a private field for each
 * non-ignored column, and createMethods adds a no-argument constructor plus a setter and getter
 * per column. Fields must exist before methods, because each getter copies the annotations stored
 * on its field. Name constants gathered along the way are appended at the end, and the optional
 * JavaBeanInterceptor can replace or drop the class, any field or any accessor.
 */
package com.dalvilix.mybatis.util.generator.core.codegen;

import com.dalvilix.mybatis.util.generator.core.api.GeneratorConst;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Field;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.FullyQualifiedJavaType;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.JavaVisibility;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Parameter;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.TopLevelClass;
import com.dalvilix.mybatis.util.generator.core.conf.Column;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.core.conf.DbFullName;
import com.dalvilix.mybatis.util.generator.core.conf.MetaData;
import com.dalvilix.mybatis.util.generator.core.interceptor.JavaBeanInterceptor;
import com.dalvilix.mybatis.util.generator.core.util.JavaBeansUtil;
import com.dalvilix.mybatis.util.generator.core.util.StringUtility;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * JavaBean生成器.
 * 
 * @version 0.3.0
 */
public class JavaBeanGenerator {



	private Configuration config;

	public JavaBeanGenerator(Configuration config) {
		this.config = config;
	}

	/**
	 * 生成一个JavaBean 类.
	 */
	public TopLevelClass createJavaBean(MetaData table) {

		// A null table yields no class rather than an exception.
		if (table == null) {
			return null;
		}

		// Shared accumulator. When name constants are enabled, getBasicClass adds the table-name
		// constant and createFields adds one constant per column; otherwise the list stays empty.
		List<Field> constField = new ArrayList<>();
		
		TopLevelClass cls = this.getBasicClass(table, constField);

		// A null here can only come from the interceptor's createTable, and it means no bean is
		// produced for this table.
		if (cls == null) {
			return null;
		}

		// 生成 Field
		this.createFields(table, cls, constField);

		// 生成Method
		this.createMethods(table, cls, constField);

		// Constants are appended after the ordinary fields and after method generation. As a
		// result, getFieldAnnotationsWithMethod never sees them when it searches the class fields.
		for(Field f : constField) {
			cls.addField(f);
		}
		JavaBeanInterceptor inter = config.getJavaBeanInterceptor();
		// 调用扩展类
		return inter == null ? cls : inter.afterCreate(table, cls, config);
	}

	private TopLevelClass getBasicClass(MetaData table, List<Field> constField) {

		TopLevelClass cls = new TopLevelClass(config.getBasePackage() + "." + table.getModuleName()  + ".entity.pojo."
				+ table.getFormatTableName());
		cls.setVisibility(JavaVisibility.PUBLIC);
		String nowStr = LocalDate.now().toString();

		
		
		Field constTableName = null;
		
		// Each attribute is appended with a trailing comma, and the last character is cut before
		// the bracket closes. For example, table t_user with schema s1 and no catalog gives
		// @Table(name="t_user",schema="s1", which becomes @Table(name="t_user",schema="s1").
		StringBuilder tabAnno;
		
		// 如果生成常量，就生成常量
		if(config.isCreateNameConst()) {
			constTableName = this.createConstTableNameField(table.getTableName());
			constField.add(constTableName);
			
			// In constant mode the name refers to the generated constant through the class's short
			// name, as in name=ShortName.TABLE_NAME, instead of a string literal.
			tabAnno = new StringBuilder(
					"@Table(name=" + cls.getType().getShortNameWithoutTypeArguments() + "." + constTableName.getName() + ",");
		}else {
			
			tabAnno = new StringBuilder(
					"@Table(name=\"" + table.getTableName() + "\",");
		}
		
		if (config.isCreateCatalogAndSchema()) {
			if (!StringUtility.isEmpty(table.getCatalog())) {
				tabAnno.append("catalog=\"" + table.getCatalog() + "\",");
			}
			if (!StringUtility.isEmpty(table.getSchema())) {
				tabAnno.append("schema=\"" + table.getSchema() + "\",");
			}
		}
		tabAnno.delete(tabAnno.length() - 1, tabAnno.length()).append(")");
		cls.addAnnotation(
				tabAnno.toString());
		
		Field serialVersionUID = new Field("serialVersionUID", new FullyQualifiedJavaType("long"));
		serialVersionUID.setVisibility(JavaVisibility.PRIVATE);
		serialVersionUID.setStatic(true);
		serialVersionUID.setFinal(true);
		// The UID is the metadata object's hashCode at generation time, written as a long literal
		// with an L suffix.
		serialVersionUID.setInitializationString(table.hashCode() + "L");
		cls.addField(serialVersionUID);

		cls.addJavaDocLine("/** ");
		if(constTableName == null) {
			cls.addJavaDocLine(" * " + table.getTableName() + "表对应的POJO实体类.<br>");
		}else {
			cls.addJavaDocLine(" * {@value #" + constTableName.getName() + "} 表对应的POJO实体类.<br>");
		}
		// Comments longer than 50 characters are split by StringUtility.splitByLength into several
		// Javadoc lines inside one paragraph. The first piece opens <p>, the last piece closes it,
		// and middle pieces stand alone.
		if (table.getTableComment().length() > 50) {
			String[] arr = StringUtility.splitByLength(table.getTableComment(), 50);
			for (int x = 0; x < arr.length; x++) {
				if (x == 0) {
					cls.addJavaDocLine(" * <p>" + arr[x]);
				} else if (x == arr.length - 1) {
					cls.addJavaDocLine(" * " + arr[x] + "</p>");
				} else {
					cls.addJavaDocLine(" * " + arr[x]);
				}
			}
		} else {
			cls.addJavaDocLine(" * " + table.getTableComment());
		}
		cls.addJavaDocLine(" *");
		cls.addJavaDocLine(" * <p>" + GeneratorConst.VERSION_REMARK + "</p>");
		cls.addJavaDocLine(" * @since " + nowStr);
		cls.addJavaDocLine(" * @author Alex Doe");
		cls.addJavaDocLine(" * @version " + GeneratorConst.VERSION);
		cls.addJavaDocLine(" */");

		// The wildcard import covers the @Table, @Column and @Id annotations the generator writes.
		cls.addImportedType("javax.persistence.*");
		cls.addImportedType("java.io.Serializable");

		JavaBeanInterceptor inter = config.getJavaBeanInterceptor();
		if (inter == null) {
			return cls;
		}
		// The interceptor may adjust or replace the class; a null result travels back up and
		// cancels the bean.
		return inter.createTable(table, cls, config);
	}

	private void createFields(MetaData table, TopLevelClass cls, List<Field> constField) {

		JavaBeanInterceptor inter = config.getJavaBeanInterceptor();
		// Computed once per call; a column whose exact name appears here gets no field.
		List<String> ignoreList = getIgnoreColumnList(table);

		for (Column col : table.getColumns()) {

			if (ignoreList.contains(col.getColumnName())) {
				continue;
			}

			Field f = new Field();
			Class<?> type = col.getJavaType();
			// getPackage() returns null for primitive types, so primitives are never imported, and
			// java.lang types are skipped as well. All other types are imported by full name,
			// while the field type uses only the simple name.
			if (type.getPackage() != null) {
				if (!"java.lang".equals(type.getPackage().getName())) {
					cls.addImportedType(type.getName());
				}
			}

			f.setName(col.getFormatColumnName());
			f.setType(new FullyQualifiedJavaType(col.getJavaType().getSimpleName()));
			f.setVisibility(JavaVisibility.PRIVATE);

			String comment = (StringUtility.isEmpty(col.getColumnComment())) ? "(none-javadoc)" : col.getColumnComment();
			f.addJavaDocLine("/**");
			f.addJavaDocLine(" * " + comment + ".");
			f.addJavaDocLine(" */");

			// 生成Column 注解
			StringBuilder colAnno = new StringBuilder("@Column(");
			
			// In constant mode the column constant is the upper-cased column name. For example,
			// column user_name gives constant USER_NAME and @Column(name=USER_NAME, ...).
			if(config.isCreateNameConst()) {
				Field constColumnField = this.createConstColumnNameField(col.getColumnName(), col.getFormatColumnName(), comment);
				constField.add(constColumnField);
				colAnno.append("name=" + constColumnField.getName() + ", ");
			}else {
				colAnno.append("name=\"" + col.getColumnName() + "\", ");
			}
			colAnno.append("nullable=" + col.isNullable());
			// Numeric types get a precision from the column size, plus a scale only when decimal
			// digits are positive. For example, a BigDecimal of size 10 with 2 digits gives
			// precision=10, scale=2. Strings and Characters get a length, and other types such as
			// dates keep only name and nullable.
			if (Number.class.isAssignableFrom(type) || type == BigDecimal.class || type == BigInteger.class) {
				if (col.getDecimalDigits() > 0) {
					colAnno.append(", precision=" + col.getColumnSize());
					colAnno.append(", scale=" + col.getDecimalDigits());
				} else {
					colAnno.append(", precision=" + col.getColumnSize());
				}
			} else {
				if (type == String.class || type == Character.class) {
					colAnno.append(", length=" + col.getColumnSize());
				}
			}
			
			colAnno.append(")");

			// Kept on the field as annotations meant for the getter; createMethods copies them
			// onto the getter it builds for this column.
			f.addAnnotationWithGetter(colAnno.toString());

			if (col.isPrimaryKey()) {
				f.addAnnotationWithGetter("@Id");
			}

			// The interceptor may replace the field or return null, which leaves the column
			// without a field.
			Field interceptedField = (inter == null) ? f : inter.createField(table, cls, f, col, config);

			if (interceptedField != null) {
				cls.addField(interceptedField);
			}
		}
	}
	
	private void createMethods(MetaData table, TopLevelClass cls, List<Field> constField) {

		JavaBeanInterceptor inter = config.getJavaBeanInterceptor();

		// The constructor is named after the formatted table name, which is also the class's
		// simple name; its only body line is empty.
		Method constructor = new Method(table.getFormatTableName());
		constructor.setConstructor(true);
		constructor.addBodyLine("");
		constructor.setVisibility(JavaVisibility.PUBLIC);
		cls.addMethod(constructor);

		// Uses the same ignore list as createFields, so an ignored column gets neither a field nor
		// accessors.
		List<String> ignoreList = getIgnoreColumnList(table);

		for (Column col : table.getColumns()) {

			if (ignoreList.contains(col.getColumnName())) {
				continue;
			}

			Class<?> type = col.getJavaType();
			FullyQualifiedJavaType fieldType = new FullyQualifiedJavaType(type.getSimpleName());

			// Accessor names are "set" or "get" plus the column name in camel case with an
			// upper-case first letter. The parameter and the field reference use the formatted
			// column name instead.
			Method setter = new Method("set" + JavaBeansUtil.getCamelCaseString(col.getColumnName(), true));
			setter.setVisibility(JavaVisibility.PUBLIC);
			setter.addParameter(new Parameter(fieldType, col.getFormatColumnName()));
			setter.addJavaDocLine("/**");
			if (StringUtility.isEmpty(col.getColumnComment())) {
				setter.addJavaDocLine(" * (none-javadoc).");
			} else {
				setter.addJavaDocLine(" * 设置 " + col.getColumnComment() + ".");
				setter.addJavaDocLine(" * @param " + col.getFormatColumnName() + " " + col.getColumnComment());
			}
			setter.addJavaDocLine(" */");
			setter.addBodyLine("this." + col.getFormatColumnName() + " = " + col.getFormatColumnName() + " ;");

			Method getter = new Method("get" + JavaBeansUtil.getCamelCaseString(col.getColumnName(), true));
			getter.setReturnType(new FullyQualifiedJavaType(type.getSimpleName()));
			getter.setVisibility(JavaVisibility.PUBLIC);
			getter.setReturnType(fieldType);
			getter.addJavaDocLine("/**");
			if (StringUtility.isEmpty(col.getColumnComment())) {
				getter.addJavaDocLine(" * (none-javadoc).");
			} else {
				getter.addJavaDocLine(" * 取得 " + col.getColumnComment() + ".");
				getter.addJavaDocLine(" * @return " + col.getColumnComment());
			}
			getter.addJavaDocLine(" */");
			getter.addBodyLine("return this." + col.getFormatColumnName() + " ;");

			// 把注解一并生成
			List<String> fieldAnnos = getFieldAnnotationsWithMethod(cls,
					JavaBeansUtil.getCamelCaseString(col.getColumnName(), false));
			// Annotations are looked up by the lower-case-first camel-case column name. If that
			// differs from the formatted name used for the field, or an interceptor renamed or
			// dropped the field, the getter gets no annotations.
			for (String anno : fieldAnnos) {
				getter.addAnnotation(anno);
			}

			// Each accessor passes through the interceptor separately, so a null result drops only
			// that accessor.
			Method interceptedSetter = (inter == null) ? setter : inter.createSetter(table, cls, setter, col, config);
			Method interceptedGetter = (inter == null) ? getter : inter.createGetter(table, cls, getter, col, config);

			if (interceptedSetter != null) {
				cls.addMethod(interceptedSetter);
			}
			if (interceptedGetter != null) {
				cls.addMethod(interceptedGetter);
			}
		}
	}

	/**
	 * Returns the annotations of the first field whose name is exactly equal. A missing field or a
	 * null annotation list both yield an empty list.
	 */
	private List<String> getFieldAnnotationsWithMethod(TopLevelClass cls, String fieldName) {
		for (Field f : cls.getFields()) {
			if (f.getName().equals(fieldName)) {
				return f.getAnnotationsWithGetter() == null ? Collections.emptyList() : f.getAnnotationsWithGetter();
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Each configured entry is keyed by catalog, schema and a table-name regex. A null regex
	 * accepts any table name; otherwise String.matches requires the whole name to match. Column
	 * lists from every matching entry are concatenated, with repeats kept, and compared to column
	 * names by exact, case-sensitive equality.
	 */
	private List<String> getIgnoreColumnList(MetaData table) {
		
		List<String> ignoreList = new ArrayList<>();
		
		for(Map.Entry<DbFullName,List<String>> entry : this.config.getIgnoreColumns().entrySet()) {
			
			String catalog = entry.getKey().getCatalog();
			String schema = entry.getKey().getSchema();
			String nameReg = entry.getKey().getNameReg();
			
			boolean catalogMatch = StringUtility.stringIsNullOrEquals(catalog,table.getCatalog());
			
			boolean schemaMatch = StringUtility.stringIsNullOrEquals(schema,table.getSchema());
			
			boolean nameMatch = (nameReg == null || table.getTableName().matches(nameReg));
			if(catalogMatch && schemaMatch && nameMatch) {
				ignoreList.addAll(entry.getValue());
			}
		}
		return ignoreList;
	}

	/**
	 * 创建生成表名的常量 Field
	 * @param tableName 表名
	 */
	private Field createConstTableNameField(String tableName) {
		Field f = new Field();
		f.setVisibility(JavaVisibility.PUBLIC);
		f.setStatic(true);
		f.setFinal(true);
		f.setType(FullyQualifiedJavaType.getStringInstance());
		f.setName("TABLE_NAME");
		// The value is the table name placed between double quotes, exactly as the metadata
		// supplies it.
		f.setInitializationString('"' + tableName + '"');
		f.addJavaDocLine("/** 当前POJO对应表名称：{@value} */");
		return f;
	}

	/**
	 * 创建表列名字常量
	 * @param columnName 列名
	 * @param fieldName POJO属性名
	 * @param comment 注释
	 */
	private Field createConstColumnNameField(String columnName, String fieldName, String comment) {
		Field f = new Field();
		f.setVisibility(JavaVisibility.PUBLIC);
		f.setStatic(true);
		f.setFinal(true);
		f.setType(FullyQualifiedJavaType.getStringInstance());
		// The constant name is the column name upper-cased with no other change, so user_name
		// becomes USER_NAME. Its Javadoc links back to the bean property name and repeats the
		// column comment.
		f.setName(columnName.toUpperCase());
		f.setInitializationString('"' + columnName + '"');
		f.addJavaDocLine("/** " + fieldName + " 属性 对应的列名称：{@value}。 " + comment + " */");
		return f;
	}

}
