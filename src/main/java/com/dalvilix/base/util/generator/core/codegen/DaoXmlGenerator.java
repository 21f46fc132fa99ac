/*
 * Builds, for each table, a MyBatis DAO interface and its mapper XML from the same list of
 * SqlOperatorGenerator classes, so each method and its SQL element come from one generator.
 * Generators are gathered from configured classes, configured packages and the built-in gen
 * package, instantiated reflectively on every use, and skipped when they need a primary key the
 * table lacks or need update support on a read-only table. Optional interceptors from the
 * configuration can replace or drop the root element, the interface, each method and each element.
 * The interface name and the XML namespace are both built as basePackage.module.dao.I<Name>DAO, so
 * the two match.
 */
package com.dalvilix.base.util.generator.core.codegen;

import com.dalvilix.base.util.generator.core.api.GeneratorConst;
import com.dalvilix.base.util.generator.core.codegen.dom.java.Interface;
import com.dalvilix.base.util.generator.core.codegen.dom.java.JavaVisibility;
import com.dalvilix.base.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.base.util.generator.core.codegen.dom.xml.Attribute;
import com.dalvilix.base.util.generator.core.codegen.dom.xml.Document;
import com.dalvilix.base.util.generator.core.codegen.dom.xml.XmlElement;
import com.dalvilix.base.util.generator.core.conf.Configuration;
import com.dalvilix.base.util.generator.core.conf.MetaData;
import com.dalvilix.base.util.generator.core.interceptor.JavaDaoInterceptor;
import com.dalvilix.base.util.generator.core.interceptor.XmlElementInterceptor;
import com.dalvilix.base.util.generator.core.util.ClassScanner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建MybatisDao对象生成器.
 */
public class DaoXmlGenerator {

    private Configuration config;
    private static final String PUBLIC_ID = "-//mybatis.org//DTD Mapper 3.0//EN";
    private static final String SYSTEM_ID = "http://mybatis.org/dtd/mybatis-3-mapper.dtd";
    /**
     * Rank of each mapper child tag; createXml puts elements into buckets by this rank, so the
     * output lists sql, resultMap, insert, update, delete, select and cache in that order, with
     * unknown tags last.
     */
    private Map<String, Integer> xmlOrder = new HashMap<>();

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
     * 获得mybatis Xml文件对象(若拦截器返回的根节点为空将不会获得xml文件).
     *
     * @param table 生成的表
     * @return xml文档
     */
    public Document createXml(MetaData table) {
        XmlElementInterceptor inter = config.getXmlElementInterceptor();
        //获取基本xml文档
        Document document = getBasicDocument(table);
        //获取默认根节点（可在拦截器中替换）
        XmlElement mapper = document.getRootElement();

        //检查xml初始化拦截器
        XmlElementInterceptor xmlInter = config.getXmlElementInterceptor();
        if (xmlInter != null) {
            // The interceptor may replace the root element; if it returns null, no XML is produced
            // for this table and generator() leaves it out.
            mapper = xmlInter.createRootElement(table, mapper, config);
            document.setRootElement(mapper);
        }
        if (mapper == null) {
            return null;
        }
        //获取所有的sql操作生成器
        List<Class<? extends SqlOperatorGenerator>> list = getAllSqlGenerators();
        // Seven ranked tags plus one extra bucket make eight lists; index 7 holds any element
        // whose name is not in xmlOrder.
        List<XmlElement>[] els = new List[xmlOrder.size() + 1];
        for (int x = 0; x < els.length; x++) {
            els[x] = new ArrayList<>();
        }
        //遍历每一个sql操作生成器
        for (Class<?> cls : list) {
            // An exception from a generator or an interceptor is printed and only that element is
            // lost; the loop goes on with the rest.
            try {
                //当不需要生成修改功能时过滤掉需要修改的方法
                boolean needCanUpdateInvalid = config.isNeedCanUpdateInterfaceInvalid();
                boolean isNeedCanUpdate = NeedCanUpdate.class.isAssignableFrom(cls);
                boolean isReadonly = table.isReadonly();
                // Update-type generators are skipped only when the table is read-only and
                // isNeedCanUpdateInterfaceInvalid is false.
                if (!needCanUpdateInvalid && isNeedCanUpdate && isReadonly) {
                    continue;
                }
                //表没有主键时不生成需要主键的方法
                boolean isNeedPrimaryKey = NeedPrimaryKey.class.isAssignableFrom(cls);
                boolean noPrimaryKey = table.getPrimaryKey() == null;
                // Generators that need a primary key are skipped whenever the table has none,
                // whatever the configuration says.
                if (isNeedPrimaryKey && noPrimaryKey) {
                    continue;
                }
                //创建生成器
                SqlOperatorGenerator g = (SqlOperatorGenerator) cls.newInstance();
                XmlElement m = g.createSqlXml(table, config);
                //拦截器拦截
                if (inter != null) {
                    m = inter.createXmlElement(table, m, config);
                }
                //加入容器
                if (m != null) {
                    // Example: an element named select gets rank 5, while a name missing from the
                    // map goes into the last bucket.
                    Integer order = xmlOrder.get(m.getName());
                    if (order == null) {
                        order = els.length - 1;
                    }
                    els[order].add(m);
                }
            } catch (Exception e) {
                //生成器出错不跳出循环
                e.printStackTrace();
            }
        }
        //将内容填充到mapper根节点中
        for (List<XmlElement> xmlList : els) {
            // Buckets are appended in rank order, and within a bucket in generator-list order:
            // configured classes, then configured packages, then the built-in package.
            for (XmlElement xmlEle : xmlList) {
                mapper.addElement(xmlEle);
            }
        }
        return document;
    }

    /**
     * 初始化基本xml文件.
     *
     * @param table 表数据
     * @return 基本创建的文档
     */
    private Document getBasicDocument(MetaData table) {
        Document doc = new Document(PUBLIC_ID, SYSTEM_ID);
        // Example: a formatted table name User gives IUserDAOMapper.xml, which writerCode places
        // in the module's dao directory.
        doc.setFileName("I" + table.getFormatTableName() + "DAOMapper.xml");
        XmlElement mapper = new XmlElement("mapper");
        // The namespace is built the same way as the interface name in getBasicInterface, which
        // binds this mapper to the generated interface.
        Attribute namespace = new Attribute("namespace", config.getBasePackage() + "." + table.getModuleName() + ".dao.I" + table.getFormatTableName() + "DAO");
        mapper.addAttribute(namespace);
        mapper.addComment(GeneratorConst.VERSION_REMARK);
        mapper.addComment("如果你需要自定义resultMap，sql，包括缓存等，请在同目录下编写一个namespace相同的xml去编写，namespace相同的xml内容是共享的");
        mapper.addComment("操作表：" + table.getTableName());
        mapper.addComment("表注释：" + table.getTableComment());
        doc.setRootElement(mapper);
        return doc;
    }

    /**
     * 获得mybatisDao对象(为避免重名文件产生，生成的dao不需要考虑其他dao).
     *
     * @param table 生成的表
     * @return javaDao接口
     */
    public Interface createDao(MetaData table) {
        JavaDaoInterceptor jdinter = config.getJavaDaoInterceptor();
        Interface inter = getBasicInterface(table, jdinter);
        //拦截器返回空时不生成接口
        if (inter == null) {
            return null;
        }
        //进入sql方法生成处理器
        List<Class<? extends SqlOperatorGenerator>> list = getAllSqlGenerators();
        for (Class<?> cls : list) {
            try {
                //当不需要生成修改功能时过滤掉需要修改的方法
                boolean needCanUpdateInvalid = config.isNeedCanUpdateInterfaceInvalid();
                boolean isNeedCanUpdate = NeedCanUpdate.class.isAssignableFrom(cls);
                boolean isReadonly = table.isReadonly();
                // These are the same two filters as in createXml, so a table's methods and XML
                // elements come from the same generators, apart from per-generator failures or
                // interceptor drops.
                if (!needCanUpdateInvalid && isNeedCanUpdate && isReadonly) {
                    continue;
                }
                //表没有主键时不生成需要主键的方法
                boolean isNeedPrimaryKey = NeedPrimaryKey.class.isAssignableFrom(cls);
                boolean noPrimaryKey = table.getPrimaryKey() == null;
                if (isNeedPrimaryKey && noPrimaryKey) {
                    continue;
                }
                //创建生成器
                SqlOperatorGenerator g = (SqlOperatorGenerator) cls.newInstance();
                Method m = g.createMethod(table, config);
                if (jdinter != null) {
                    // The interceptor sees the interface built so far and may replace the method,
                    // or return null to leave it out.
                    m = jdinter.createMethod(table, inter, m, config);
                }
                if (m != null) inter.addMethod(m);
            } catch (Exception e) {
                //生成器出错不跳出循环
                e.printStackTrace();
            }
        }
        return inter;
    }

    //创建Dao基本接口，方法由SqlOperatorGenerator控制，拦截器返回null时不生成此接口.

    private Interface getBasicInterface(MetaData table, JavaDaoInterceptor jdinter) {
        String fullInterName = config.getBasePackage() + "." + table.getModuleName() + ".dao.I" + table.getFormatTableName() + "DAO";
        Interface inter = new Interface(fullInterName);
        inter.setVisibility(JavaVisibility.PUBLIC);
        inter.addJavaDocLine("/** ");
        inter.addJavaDocLine(" * " + table.getTableName() + "表对应的DAO操作接口.<br>");
        inter.addJavaDocLine(" * " + table.getTableComment());
        inter.addJavaDocLine(" * ");
        inter.addJavaDocLine(" * <p>" + GeneratorConst.VERSION_REMARK + "</p>");
        // The since tag records the date of the run, so regenerating changes this line even when
        // the table is unchanged.
        inter.addJavaDocLine(" * @since " + LocalDate.now().toString());
        inter.addJavaDocLine(" * @author " + GeneratorConst.AUTHOR);
        inter.addJavaDocLine(" * @version " + GeneratorConst.VERSION);
        inter.addJavaDocLine(" */");
        //调用拦截器
        if (jdinter != null) {
            // The interceptor's return value replaces the interface outright, and a null result
            // cancels the DAO for this table.
            return jdinter.createInterface(table, inter, config);
        }
        return inter;
    }


    /**
     * Order is configured classes, then classes scanned from each configured package, then the
     * built-in package. Duplicates are not removed, so a class listed more than once runs more
     * than once. The list, with its package scans, is rebuilt on every createXml and createDao
     * call, so twice per table.
     */
    private List<Class<? extends SqlOperatorGenerator>> getAllSqlGenerators() {
        List<Class<? extends SqlOperatorGenerator>> list = new ArrayList<>();
        //获取自定义的SQL配置生成器
        list.addAll(config.getCustomSqlGenerators());
        //获取自定义SQL包的生成器
        for (String pac : config.getCustomSqlGeneratorPackage()) {
            List<Class<SqlOperatorGenerator>> li = ClassScanner.scannerPackage(pac, SqlOperatorGenerator.class);
            list.addAll(li);
        }
        //获取源文件下的生成器
        List<Class<SqlOperatorGenerator>> defaultList = ClassScanner.scannerPackage("com.dalvilix.base.util.generator.core.codegen.gen", SqlOperatorGenerator.class);
        list.addAll(defaultList);
        return list;
    }

    /**
     * Prints the name of the package that holds SqlOperatorGenerator.
     */
    public static void main(String[] args) {
        System.out.println(SqlOperatorGenerator.class.getPackage().getName());
    }
}
