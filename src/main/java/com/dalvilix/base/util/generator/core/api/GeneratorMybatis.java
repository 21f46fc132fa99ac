/*
 * Drives the whole generation run: a Context built from the Configuration analyses the database
 * tables grouped by module, then for each table a JavaBeanGenerator builds an entity class and a
 * DaoXmlGenerator builds a DAO interface and a mapper XML document. The results are collected per
 * module and handed to writerCode, which finds the source root either from the configured base
 * source path or by searching upward from the classpath root for a src/main/java directory. An
 * existing file is overwritten only when the matching writable flag in the configuration is set,
 * and mapper files are skipped when the no-XML flag is on. SQL and I/O failures surface as
 * GeneratorException.
 */
package com.dalvilix.base.util.generator.core.api;

import com.dalvilix.base.util.generator.core.codegen.DaoXmlGenerator;
import com.dalvilix.base.util.generator.core.codegen.JavaBeanGenerator;
import com.dalvilix.base.util.generator.core.codegen.dom.java.Interface;
import com.dalvilix.base.util.generator.core.codegen.dom.java.TopLevelClass;
import com.dalvilix.base.util.generator.core.codegen.dom.xml.Document;
import com.dalvilix.base.util.generator.core.conf.Configuration;
import com.dalvilix.base.util.generator.core.conf.Context;
import com.dalvilix.base.util.generator.core.conf.MetaData;
import com.dalvilix.base.util.generator.core.exception.GeneratorException;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * 代码生成构建类.
 *
 */
public class GeneratorMybatis {

    /**
     * 主配置类
     */
    private Configuration config;

    /**
     * 初始化主配置,请通过此方法初始化配置.
     *
     * @param config 配置文件
     */
    public GeneratorMybatis(Configuration config) {
        // Every later step reads its settings through this field; the configuration is stored as
        // given, with no check.
        this.config = config;
    }

    /**
     * 生成代码.
     */
    public void generator() {
        //创建全局数据上下文
        Context context = new Context(config);
        //表数据源
        Map<String, List<MetaData>> tables;
        // Only table analysis throws the checked SQLException; it is rethrown as
        // GeneratorException, so generator() declares no checked exceptions and stops before
        // anything is written.
        try {
            //执行表解析
            tables = context.analysisTables();
            //统计解析出的表数量
            int count = tables.values().stream()
                    .flatMapToInt(t -> IntStream.of(t.size()))
                    .sum();
            // The count sums the list sizes over all modules, e.g. modules holding 3 and 2 tables
            // report 5.
            System.out.println("表解析完毕，一共解析了 " + count + " 张表。");
        } catch (SQLException e) {
            throw new GeneratorException(e);
        }
        //创建获取生成的DAO与XML对象
        DaoXmlGenerator dx = new DaoXmlGenerator(config);
        //创建javabean生成器
        JavaBeanGenerator jb = new JavaBeanGenerator(config);
        //开始调用接口生成代码
        for (Map.Entry<String, List<MetaData>> entry : tables.entrySet()) {
            // The map key is the module name; it becomes the last package segment under the base
            // package for every file written for that module's tables.
            String moduleName = entry.getKey();
            List<MetaData> tableInfo = entry.getValue();
            //创建存放生成物的容器
            List<TopLevelClass> beans = new ArrayList<>();
            List<Interface> interfaces = new ArrayList<>();
            List<Document> xmls = new ArrayList<>();
            //创建代码，并加入容器
            for (MetaData table : tableInfo) {
                // The three builders run independently for each table, so a null from one of them
                // leaves out only that artifact and the other two are still kept.
                TopLevelClass cls = jb.createJavaBean(table);
                Interface inter = dx.createDao(table);
                Document xml = dx.createXml(table);
                if (cls != null) {
                    beans.add(cls);
                }
                if (inter != null) {
                    interfaces.add(inter);
                }
                if (xml != null) {
                    xmls.add(xml);
                }
            }
            //写出源码文件
            writerCode(moduleName, beans, interfaces, xmls);
        }
    }

    /**
     * 写出源码文件.
     *
     * @param moduleName 模块
     * @param beans      javabean
     * @param interfaces dao接口
     * @param xmls       xml文件
     */
    private void writerCode(String moduleName, List<TopLevelClass> beans, List<Interface> interfaces, List<Document> xmls) {
        //检查是否存在源码文件路径
        File find = null;
        // A configured base source path wins and is used even if it does not exist yet; the search
        // runs only when it is unset. Because writerCode runs once per module, this resolution is
        // repeated for every module.
        if (config.getBaseSrc() == null) {
            find = searchSrcPath();
        } else {
            find = new File(config.getBaseSrc());
        }
        if (find == null) {
            throw new GeneratorException("无法确定文件生成路径！");
        }
        //创建基础包路径
        try {
            //不存在源文件路径时创建路径
            if (!find.exists()) {
                // createDirectories also builds any missing parent directories, so a configured
                // root several levels deep is created in one step.
                Files.createDirectories(find.toPath());
            }
            // Example: root /p/src/main/java, base package a.b and module user give
            // /p/src/main/java/a/b/user, with beans under entity/pojo and both DAO interfaces and
            // XML files under dao.
            String basePath = find.getPath() + File.separator + config.getBasePackage().replace(".", File.separator) + File.separator + moduleName;
            File beanPath = new File(basePath + File.separator + "entity" + File.separator + "pojo");
            File daoPath = new File(basePath + File.separator + "dao");
            //创建bean实体类路径
            if (!beanPath.exists()) {
                Files.createDirectories(beanPath.toPath());
            }
            //创建Dao路径
            if (!daoPath.exists()) {
                Files.createDirectories(daoPath.toPath());
            }
            //开始写出实体类文件
            for (TopLevelClass b : beans) {
                //获得写出文件
                File f = new File(beanPath.getPath() + File.separator + b.getType().getShortName() + ".java");
                // An existing bean file is replaced only when the writable-bean flag is set,
                // otherwise it is left as it is and reported; a missing file is written regardless
                // of the flag.
                if (f.exists()) {
                    if (config.isWriterableBean()) {
                        Files.write(f.toPath(), b.getFormattedContent().getBytes());
                        System.out.println("生成了一个javaBean：" + f.getPath());
                    } else {
                        System.out.println("javabean已存在：" + f.getPath());
                    }
                } else {
                    Files.write(f.toPath(), b.getFormattedContent().getBytes());
                    System.out.println("生成了一个javaBean：" + f.getPath());
                }
            }
            //写出Dao
            for (Interface b : interfaces) {
                //获得写出文件
                File f = new File(daoPath.getPath() + File.separator + b.getType().getShortName() + ".java");
                // The same overwrite rule as for beans, governed by the writable-DAO flag; the
                // file is named after the interface's short type name.
                if (f.exists()) {
                    if (config.isWriterableDao()) {
                        Files.write(f.toPath(), b.getFormattedContent().getBytes());
                        System.out.println("生成了一个javaDao接口：" + f.getPath());
                    } else {
                        System.out.println("DAO接口已存在：" + f.getPath());
                    }
                } else {
                    Files.write(f.toPath(), b.getFormattedContent().getBytes());
                    System.out.println("生成了一个javaDao接口：" + f.getPath());
                }
            }
            //写出xml
            if (!config.isNoXml()) {
                // With the no-XML flag set, the documents already built by generator() are
                // discarded here and no mapper file is written.
                for (Document b : xmls) {
                    //获得写出文件
                    File f = new File(daoPath.getPath() + File.separator + b.getFileName());
                    // Mapper files land beside the DAO interfaces under the document's own file
                    // name, and an existing one is overwritten only when the writable-XML flag is
                    // set.
                    if (f.exists()) {
                        if (config.isWriterableXml()) {
                            Files.write(f.toPath(), b.getFormattedContent().getBytes());
                            System.out.println("生成了一个mybatisXml映射文件：" + f.getPath());
                        } else {
                            System.out.println("XML文件以存在：" + f.getPath());
                        }
                    } else {
                        Files.write(f.toPath(), b.getFormattedContent().getBytes());
                        System.out.println("生成了一个mybatisXml映射文件：" + f.getPath());
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way through stops the remaining writes for this module and, since
            // generator() does not catch it, for every later module too; files already written
            // stay on disk.
            throw new GeneratorException(e);
        }
    }

    /**
     * 查询项目源文件路径.
     *
     * @return 源文件路径
     */
    private File searchSrcPath() {
        try {
            // The search starts from the classpath root as a file; if getResource returns null or
            // the URI is not a file, the resulting exception is rethrown as GeneratorException.
            File f = new File(ClassLoader.getSystemClassLoader().getResource(".").toURI());
            //递归查找项目根路径的最大级别（向上的）
            int findLevel = 10;
            //要找什么文件夹
            String[] findDir = new String[]{"src", "main", "java"};
            //用于缓存每次向上查找的文件夹（即在此文件夹基础上继续查询下层目录）
            File lastFindFile = null;
            // Each of up to ten rounds moves one directory up and searches that directory's whole
            // subtree, returning the first match. Climbing past the filesystem root yields a null
            // parent, and the search on it throws, which is rethrown as GeneratorException.
            for (int x = 0; x < findLevel; x++) {
                f = f.getParentFile();
                lastFindFile = searchPath(f, 0, findDir, lastFindFile);
                if (lastFindFile != null) {
                    return lastFindFile;
                }
            }
        } catch (Exception e) {
            throw new GeneratorException(e);
        }
        return null;
    }

    /**
     * 查询路径  NOTE 系统只查询maven项目路径.
     *
     * @param file        根路径
     * @param index       要查询的文件索引（数组）
     * @param findDir     要查找的文件夹
     * @param lastFindDir 上次查找的缓存
     * @return 找到的文件夹，未找到时返回null
     */
    private File searchPath(File file, int index, String[] findDir, File lastFindDir) {
        //开始查找文件夹
        File[] files = file.listFiles();
        // listFiles returns null for a path that is not a readable directory, so that branch ends
        // quietly instead of throwing.
        if (files == null) { // 无法读取的目录
            return null;
        }
        for (File f : files) {
            //存在缓存且此次查找的是缓存文件夹时跳过
            if (lastFindDir != null && f.getPath().equals(lastFindDir.getPath())) {
                continue;
            }
            //只查询此路径下的文件夹
            if (f.isDirectory()) {
                File found = null;
                // Names are matched in order: a directory named src moves the index on to look for
                // main, and main moves it on to java. A non-matching directory is descended with
                // the same index, so the three names need not be adjacent. Example:
                // /p/x/src/main/java is reached through x (index 0), src (0 to 1), main (1 to 2)
                // and java (last, returned).
                if (f.getName().equals(findDir[index])) {
                    //找到文件夹
                    if (index == findDir.length - 1) {
                        //找到src/main/java文件夹
                        return f;
                    } else {
                        //找到可用文件夹
                        found = searchPath(f, index + 1, findDir, lastFindDir);
                    }
                } else {
                    //没有找到此文件夹，向下层查找
                    found = searchPath(f, index, findDir, lastFindDir);
                }
                // The first match in listFiles order wins, and File does not specify that order,
                // so with several src/main/java candidates the chosen one may differ between
                // systems.
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
