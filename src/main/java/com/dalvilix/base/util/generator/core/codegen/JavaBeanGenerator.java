/*
 * Builds an in-memory POJO entity class (a TopLevelClass) from one table's metadata.
 * createJavaBean first gets a base class carrying the @Table annotation, serialVersionUID and
 * class Javadoc. It then adds one private annotated field per non-ignored column, then a public
 * constructor with setter/getter pairs, and only at the end the collected name-constant fields.
 * The constField list is filled while building the base class and the fields, and is read back
 * only at the end. When a JavaBeanInterceptor is configured, each stage's result goes through it
 * and may be replaced, and for the class, fields and accessors returning null drops it.
 */
package com.dalvilix.base.util.generator.core.codegen;

import com.dalvilix.base.util.generator.core.codegen.dom.java.Field;
import com.dalvilix.base.util.generator.core.codegen.dom.java.FullyQualifiedJavaType;
import com.dalvilix.base.util.generator.core.codegen.dom.java.JavaVisibility;
import com.dalvilix.base.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.base.util.generator.core.codegen.dom.java.Parameter;
import com.dalvilix.base.util.generator.core.codegen.dom.java.TopLevelClass;
import com.dalvilix.base.util.generator.core.conf.Column;
import com.dalvilix.base.util.generator.core.conf.Configuration;
import com.dalvilix.base.util.generator.core.conf.DbFullName;
import com.dalvilix.base.util.generator.core.conf.MetaData;
import com.dalvilix.base.util.generator.core.interceptor.JavaBeanInterceptor;
import com.dalvilix.base.util.generator.core.util.JavaBeansUtil;
import com.dalvilix.base.util.generator.core.util.StringUtility;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * java pojo实体类的生成器。
 * 
 *
 */
public class JavaBeanGenerator {

	/**
	 * Source of the base package, the flags for name constants and catalog/schema, the ignore
	 * rules and the optional interceptor, all read at each stage.
	 */
	private Configuration config;

	public JavaBeanGenerator(Configuration config) {
		this.config = config;
	}

	public TopLevelClass createJavaBean(MetaData table) {
		// 针对null的情况直接忽略。
		if (table == null) {
			// A null table simply yields a null class.
			return null;
		}
		// 常量字段列表
		List<Field> constField = new ArrayList<>();
		// 获取类的基本信息，比如类注解、serialVersionUID字段等
		TopLevelClass cls = getBasicClass(table, constField);
		// The interceptor's createTable may return null, which aborts the whole bean.
		if (cls == null) {
			return null;
		}

		// 生成字段.
		createFields(table, cls, constField);

		// 生成方法
		createMethods(table, cls, constField);

		// 好了，添加常量部分对应的字段.
		for (Field f : constField) {
			// Constant fields are appended only here, after the column fields and the accessors
			// have been built.
			cls.addField(f);
		}

		// 最后的拦截点.
		JavaBeanInterceptor inter = config.getJavaBeanInterceptor();
		return inter == null ? cls : inter.afterCreate(table, cls, config);
	}

	private TopLevelClass getBasicClass(MetaData table, List<Field> constField) {
		// The qualified name is basePackage.moduleName.entity.pojo.FormatTableName; e.g. base
		// "com.x", module "user" and table "User" give com.x.user.entity.pojo.User.
		TopLevelClass cls = new TopLevelClass(config.getBasePackage() + "." + table.getModuleName()
				+ ".entity.pojo." + table.getFormatTableName());
		cls.setVisibility(JavaVisibility.PUBLIC);

		String nowStr = LocalDate.now().toString();

		Field constTableName = null;
		// 添加注解内容.
		StringBuilder tabAnno = null;
		if (config.isCreateNameConst()) {
			constTableName = createConstTableNameField(table.getTableName());
			// 添加常量字段.
			constField.add(constTableName);
			// With constants on, the annotation refers to the constant through the class's simple
			// name, e.g. "@Table(name=User.TABLE_NAME,", instead of quoting the literal table
			// name.
			tabAnno = new StringBuilder("@Table(name=" + cls.getType().getShortNameWithoutTypeArguments()
					+ "." + constTableName.getName() + ",");
		} else {
			tabAnno = new StringBuilder("@Table(name=\"" + table.getTableName() + "\",");
		}
		// 是否开启catalog生成
		if (config.isCreateCatalogAndSchema()) {
			if (!StringUtility.isEmpty(table.getCatalog())) {
				tabAnno.append("catalog=\"" + table.getCatalog() + "\",");
			}
			if (!StringUtility.isEmpty(table.getSchema())) {
				tabAnno.append("schema=\"" + table.getSchema() + "\",");
			}
		}
		// Every appended part ends with a comma, so the last character is dropped before closing;
		// e.g. "@Table(name=\"t_user\"," becomes "@Table(name=\"t_user\")".
		tabAnno.delete(tabAnno.length() - 1, tabAnno.length()).append(")");
		cls.addAnnotation(tabAnno.toString());

		// 添加serialVersionUID常量字段，值设置为对应表的hashcode。
		Field serialVersionUID = new Field("serialVersionUID", new FullyQualifiedJavaType("long"));
		serialVersionUID.setVisibility(JavaVisibility.PRIVATE);
		serialVersionUID.setStatic(true);
		serialVersionUID.setFinal(true);
		// The L suffix makes the literal a long; its value is whatever MetaData.hashCode returns
		// for this table.
		serialVersionUID.setInitializationString(table.hashCode() + "L");
		cls.addField(serialVersionUID);

		// 添加类的文档注释信息
		cls.addJavaDocLine("/** ");
		if (constTableName == null) { // 不做常量化.
			cls.addJavaDocLine(" * " + table.getTableName() + "表对应的POJO实体类.<br>");
		} else { // 常量化的情况.
			cls.addJavaDocLine(" * {@value #" + constTableName.getName() + "} 表对应的POJO实体类.<br>");
		}
		// 如果表的注释内容较长，调整为多行.
		if (table.getTableComment().length() > 50) {
			String[] arr = StringUtility.splitByLength(table.getTableComment(), 50);
			for (int x = 0; x < arr.length; x++) {
				if (x == 0) { // 第一行
					cls.addJavaDocLine(" * <p>" + arr[x]);
				} else if (x == arr.length - 1) { // 最后一行
					cls.addJavaDocLine(" * " + arr[x] + "</p>");
				} else { // 中间的情况
					cls.addJavaDocLine(" * " + arr[x]);
				}
			}
		} else { // 单行即可
			cls.addJavaDocLine(" * " + table.getTableComment());
		}
		// 添加文档注释分割线
		cls.addJavaDocLine(" *");
		// 添加文档注释固定的内容
		cls.addJavaDocLine(
				" * <p>此代码由gframework的自动生成框架生成，框架版本：0.3.0, 当前版本最后更新时间：2020-01-22</p>");
		cls.addJavaDocLine(" * @since " + nowStr);
		cls.addJavaDocLine(" * @author Alex Sample");
		cls.addJavaDocLine(" * @version 0.3.0");
		cls.addJavaDocLine(" */");
		// type引入.
		cls.addImportedType("javax.persistence.*");
		cls.addImportedType("java.io.Serializable");

		// 拦截点
		JavaBeanInterceptor inter = config.getJavaBeanInterceptor();
		// The interceptor may replace the finished class or return null.
		return inter == null ? cls : inter.createTable(table, cls, config);
	}

	private void createFields(MetaData table, TopLevelClass cls, List<Field> constField) {
		// 得到java bean的拦截器
		JavaBeanInterceptor inter = config.getJavaBeanInterceptor();
		// 需要忽略的字段
		List<String> ignoreList = getIgnoreColumnList(table);

		for (Column col : table.getColumns()) {
			// Ignore entries are compared with the raw database column name using exact,
			// case-sensitive equality.
			if (ignoreList.contains(col.getColumnName())) {
				continue;
			}
			Field f = new Field();
			// 得到字段类型
			Class<?> type = col.getJavaType();
			// Primitive types have no package and java.lang types need none, so only other types
			// are imported.
			if ((type.getPackage() != null && !"java.lang".equals(type.getPackage().getName()))) {
				cls.addImportedType(type.getName());
			}

			f.setName(col.getFormatColumnName());
			// Only the simple type name is used, which relies on the import added above.
			f.setType(new FullyQualifiedJavaType(col.getJavaType().getSimpleName()));
			f.setVisibility(JavaVisibility.PRIVATE);
			// 注释.
			String comment = StringUtility.isEmpty(col.getColumnComment()) ? "(none-javadoc)"
					: col.getColumnComment();
			
			f.addJavaDocLine("/**");
			f.addJavaDocLine(" * " + comment + ".");
			f.addJavaDocLine(" */");

			// 注解内容.
			StringBuilder colAnno = new StringBuilder();
			colAnno.append("@Column(");
			// 是否开启常量化
			if(config.isCreateNameConst()) {
				// The constant is named after the upper-cased column name, and the annotation
				// references it unqualified, e.g. name=USER_ID.
				Field cf = createConstColumnNameField(col.getColumnName(),col.getFormatColumnName(), comment);
				constField.add(cf);
				colAnno.append("name=" + cf.getName() + ", ");
			} else{ //常量化未开启，使用原始数据库名称
				colAnno.append("name=\"" + col.getColumnName() + "\", ");
			}
			// nullable is always appended last in the fixed part, so the ", " left after name
			// never dangles.
			colAnno.append("nullable=" + col.isNullable());

			// 数字类的情况下，需要加上precision和scale属性，字符类的情况就只加上length即可
			if (Number.class.isAssignableFrom(type) || type == BigDecimal.class
					|| type == BigInteger.class) {
				// Numeric types get precision from the column size, plus scale only when decimal
				// digits are positive; size 10 with 2 digits gives ", precision=10, scale=2", and
				// 0 digits gives ", precision=10".
				if (col.getDecimalDigits() > 0) {
					colAnno.append(", precision=" + col.getColumnSize());
					colAnno.append(", scale=" + col.getDecimalDigits());
				} else {
					colAnno.append(", precision=" + col.getColumnSize());
				}
			} else if (type == String.class || type == Character.class) {
				// String and Character get a length; any other type, such as a date or boolean,
				// gets neither.
				colAnno.append(", length=" + col.getColumnSize());
			}
			colAnno.append(")");
			
			f.addAnnotation(colAnno.toString());
			
			if (col.isPrimaryKey()) {
				// @Id is added to every primary-key column, so a composite key marks each of its
				// fields.
				f.addAnnotation("@Id");
			}
			
			// A null from the interceptor leaves this column without a field; its getter then
			// finds no annotations to copy.
			Field ff = inter == null ? f : inter.createField(table, cls, f, col, config);
			if (ff != null) {
				cls.addField(ff);
			}
			
		}

	}

	private void createMethods(MetaData table, TopLevelClass cls, List<Field> constField) {
		// 拦截
		JavaBeanInterceptor inter = config.getJavaBeanInterceptor();
		// The constructor is named after the formatted table name, the same name used for the
		// class.
		Method constructor = new Method(table.getFormatTableName());
		constructor.setConstructor(true);
		constructor.addBodyLine("");
		constructor.setVisibility(JavaVisibility.PUBLIC);
		cls.addMethod(constructor);

		// 需要忽略的字段
		List<String> ignoreList = getIgnoreColumnList(table);

		for (Column col : table.getColumns()) {
			if (ignoreList.contains(col.getColumnName())) {
				continue;
			}
			Class<?> type = col.getJavaType();

			FullyQualifiedJavaType jt = new FullyQualifiedJavaType(type.getSimpleName());
			// The parameter and the assigned field use the formatted column name, while the method
			// suffix is derived separately from the raw column name.
			Method setter = new Method("set" + JavaBeansUtil.getCamelCaseString(col.getColumnName(), true));
			setter.setVisibility(JavaVisibility.PUBLIC);
			setter.addParameter(new Parameter(jt, col.getFormatColumnName()));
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
			getter.setReturnType(jt);
			getter.addJavaDocLine("/**");
			if (StringUtility.isEmpty(col.getColumnComment())) {
				getter.addJavaDocLine(" * (none-javadoc).");
			} else {
				getter.addJavaDocLine(" * 取得 " + col.getColumnComment() + ".");
				getter.addJavaDocLine(" * @return " + col.getColumnComment());
			}
			getter.addJavaDocLine(" */");
			getter.addBodyLine("return this." + col.getFormatColumnName() + " ;");

			// The field's annotations (@Column, @Id and any added by the interceptor) move onto
			// the getter. The field is found by the lower-camel-cased raw column name, so if that
			// differs from the formatted name, no field matches and the getter gets none.
			List<String> fieldAnnos = getFieldAnnotation(cls, JavaBeansUtil.getCamelCaseString(col.getColumnName(), false));
			
			// 加上注解.
			for (String anno : fieldAnnos) {
				getter.addAnnotation(anno);
			}

			// Setter and getter pass through the interceptor independently, and a null result
			// leaves that one accessor out.
			Method interSetter = inter == null ? setter
					: inter.createSetter(table, cls, setter, col, config);
			Method interGetter = inter == null ? getter
					: inter.createGetter(table, cls, getter, col, config);
			// 拦截的地方
			if (interSetter != null) cls.addMethod(interSetter);
			if (interGetter != null) cls.addMethod(interGetter);
		}
	}
	
	
	private List<String> getFieldAnnotation(TopLevelClass cls,String fieldName) {
		for (Field f : cls.getFields()) {
			if (f.getName().equals(fieldName)) {
				// The first field with a matching name wins, and a null annotation list becomes an
				// empty one.
				return f.getAnnotations() == null ? Collections.emptyList() : f.getAnnotations();
			}
		}
		return Collections.emptyList();
	}

	/**
	 * 获取忽略字段列表.
	 * 
	 * @param table
	 * @return
	 */
	private List<String> getIgnoreColumnList(MetaData table) {
		List<String> ignoreList = new ArrayList<>();

		// Each key holds a catalog, a schema and a table-name regex; a null part matches any
		// table.
		Set<Map.Entry<DbFullName, List<String>>> ignoreColumn = config.getIgnoreColumns().entrySet();
		for (Map.Entry<DbFullName, List<String>> entry : ignoreColumn) {
			String catalog = entry.getKey().getCatalog();
			String schema = entry.getKey().getSchema();
			String nameReg = entry.getKey().getNameReg();

			// 是否满足columns的忽略情况

			// 每个不为空的值都要满足才行
			// 如果有某个值不满足，则直接跳过即可.
			if (!(StringUtility.stringIsNullOrEquals(catalog, table.getCatalog())
					&& StringUtility.stringIsNullOrEquals(schema, table.getSchema())
					&& (nameReg == null ? true : table.getTableName().matches(nameReg)))) {
				// An entry applies only when all its non-null parts match: catalog and schema by
				// equality, and the table name by a full-string regex match.
				continue;
			}

			// Lists from every matching entry are concatenated, so a column may appear more than
			// once.
			ignoreList.addAll(entry.getValue());
		}

		return ignoreList;
	}

	/**
	 * 表名称常量字段对象的创建
	 * 
	 * @param tableName
	 * @return
	 */
	private Field createConstTableNameField(String tableName) {
		Field f = new Field();
		f.setVisibility(JavaVisibility.PUBLIC);
		f.setStatic(true);
		f.setFinal(true);
		f.setType(FullyQualifiedJavaType.getStringInstance());
		f.setName("TABLE_NAME");
		// The quote characters wrap the table name, so the constant's initializer is a Java string
		// literal.
		f.setInitializationString('"' + tableName + '"');

		f.addJavaDocLine("/** 当前POJO对应表名称：{@value} */");
		return f;
	}
	
	/**
	 * 字段名称对应的常量
	 * @param fieldName
	 * @return
	 */
	private Field createConstColumnNameField(String columnName,String fieldName, String comment) {
		Field f = new Field();
		f.setVisibility(JavaVisibility.PUBLIC);
		f.setStatic(true);
		f.setFinal(true);
		f.setType(FullyQualifiedJavaType.getStringInstance());
		// For example, column user_id yields the constant USER_ID = "user_id".
		f.setName(columnName.toUpperCase());
		f.setInitializationString('"' + columnName + '"');

		// The Javadoc pairs the bean property name with the column's comment, which is
		// "(none-javadoc)" when the column has none.
		f.addJavaDocLine("/** " + fieldName + " 属性 对应的列名称：{@value}。 " + comment + " */");
		return f;
	}

}
