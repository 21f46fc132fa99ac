/*
 * Drives code generation: generator() has a Context read table metadata grouped by module, then
 * for each table builds a JavaBean class, a DAO interface and a mapper XML document, and
 * writerCode saves each module's results. Output goes under the configured base source directory
 * or, when none is set, under a src/main/java directory found by searching upward from the
 * classpath root. Existing files are overwritten only when the matching writerable flag is set,
 * and XML is skipped entirely when noXml is on. SQL failures during analysis and any failure while
 * writing are rethrown as GeneratorException.
 */
package com.dalvilix.mybatis.util.generator.core.api;

import com.dalvilix.mybatis.util.generator.core.codegen.DaoXmlGenerator;
import com.dalvilix.mybatis.util.generator.core.codegen.JavaBeanGenerator;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Interface;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.TopLevelClass;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.Document;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.core.conf.Context;
import com.dalvilix.mybatis.util.generator.core.conf.MetaData;
import com.dalvilix.mybatis.util.generator.core.exception.GeneratorException;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * <li>描述: Mybatis代码生成器，没有控制器，没有业务层，只生成JavaBean及Dao</li>
 *
 * <li>使用说明： 生成器启动，调用generator方法</li>
 *
 * <li>功能：1）生成JavaBean类，包括与数据库对应的注解和常用的便利方法</li>
 *         <li>2）为每个实体类生成Mybatis映射器接口（DAO）</li>
 *         <li>3）为每个实体类生成Mybatis映射xml文件</li>
 */
public class GeneratorMybatis {

	private Configuration config;

	public GeneratorMybatis(Configuration config) {
		this.config = config;
	}

	/**
	 * code-Generator启动
	 */
	public void generator() {
		Context context = new Context(config);
		Map<String, List<MetaData>> tables ;
		try {
			//分析数据库连接，获取表信息
			tables = context.analysisTables();

			// Sums list sizes across modules, e.g. modules holding 3 and 5 tables print 8.
			int count = tables.values().stream().flatMapToInt(t -> IntStream.of(t.size())).sum();
			System.out.println("表解析完毕，一共解析了 " + count + " 张表。");
		} catch (SQLException e) {
			throw new GeneratorException(e);
		}

		DaoXmlGenerator dx = new DaoXmlGenerator(config);
		JavaBeanGenerator jb = new JavaBeanGenerator(config);

		for (Map.Entry<String, List<MetaData>> entry : tables.entrySet()) {
			String moduleName = entry.getKey(); //模块名称
			List<MetaData> tableInfo = entry.getValue(); //获取这个模块的全部表信息

			List<TopLevelClass> beans = new ArrayList<>();
			List<Interface> interfaces = new ArrayList<>();
			List<Document> xmls = new ArrayList<>();

			// Each of the three results is null-checked on its own, so a table may yield a bean
			// but no DAO or XML.
			for (MetaData table : tableInfo) {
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

			// Called once per module, so the source root is resolved again for every module.
			writerCode(moduleName, beans, interfaces, xmls);
		}
	}

	/**
	 * 将生成的代码写入到文件中
	 * <ul>
	 * 		<li>JavaBean将会在 {moduleName}/entity/pojo 目录下</li>
	 * 		<li>DAO接口与mybatis-xml映射文件将会在 {moduleName}/dao 目录下</li>
	 * </ul>
	 * @param moduleName 模块值
	 * @param beans JavaBean类集合
	 * @param interfaces Dao接口集合
	 * @param xmls Dao接口的mybatis-xml映射文件集合
	 */
	private void writerCode(String moduleName, List<TopLevelClass> beans, List<Interface> interfaces, List<Document> xmls) {
		File src = null;

		// An explicit baseSrc wins; only without it is the directory searched for.
		if (config.getBaseSrc() == null) {
			src = searchSrcPath();
		}else {
			src = new File(config.getBaseSrc());
		}
		
		if (src == null) {
			throw new GeneratorException("无法确定文件生成路径！");
		}
		
		try {
			if (!src.exists()) {
				Files.createDirectories(src.toPath());
			}
			
			// E.g. source root /p/src/main/java, package com.a.b and module user give
			// /p/src/main/java/com/a/b/user, with beans in user/entity/pojo and DAOs in user/dao.
			String basePath = src.getPath() + File.separator + config.getBasePackage().replace(".", File.separator) + File.separator + moduleName;
			File beanPath = new File(basePath + File.separator + "entity" + File.separator + "pojo");
			File daoPath = new File(basePath + File.separator + "dao");
			
			if (!beanPath.exists()) {
				Files.createDirectories(beanPath.toPath());
			}
			
			if (!daoPath.exists()) {
				Files.createDirectories(daoPath.toPath());
			}
			
			for (TopLevelClass b :beans) {
				// The file name is the class's short name plus .java, so a same-named class in
				// another module's directory does not collide.
				File f = new File(beanPath.getPath() + File.separator + b.getType().getShortName() + ".java");
				
				if (f.exists()) {
					if (config.isWriterableBean()) {
						// getBytes uses the platform's default charset, so the encoding of the
						// output follows the running JVM.
						Files.write(f.toPath(), b.getFormattedContent().getBytes());
						System.out.println("生成了一个javaBean：" + f.getPath());
					}else {
						System.out.println("javabean已存在：" + f.getPath());
					}
				}else {
					Files.write(f.toPath(), b.getFormattedContent().getBytes());
					System.out.println("生成了一个javaBean：" + f.getPath());
				}
			}

			for (Interface b :interfaces) {
				File f = new File(daoPath.getPath() + File.separator + b.getType().getShortName() + ".java");

				if (f.exists()) {
					if (config.isWriterableDao()) {
						Files.write(f.toPath(), b.getFormattedContent().getBytes());
						System.out.println("生成了一个javaDao接口：" + f.getPath());
					}else {
						System.out.println("DAO接口已存在：" + f.getPath());
					}
				}else {
					Files.write(f.toPath(), b.getFormattedContent().getBytes());
					System.out.println("生成了一个javaDao接口：" + f.getPath());
				}
			}
			
			if (!config.isNoXml()) {
				for (Document b :xmls) {
					// XML files take the Document's own file name and share the dao directory with
					// the interfaces.
					File f = new File(daoPath.getPath() + File.separator + b.getFileName());

					if (f.exists()) {
						if (config.isWriterableXml()) {
							Files.write(f.toPath(), b.getFormattedContent().getBytes());
							System.out.println("生成了一个mybatisXml映射文件：" + f.getPath());
						}else {
							System.out.println("XML文件以存在：" + f.getPath());
						}
					}else {
						Files.write(f.toPath(), b.getFormattedContent().getBytes());
						System.out.println("生成了一个mybatisXml映射文件：" + f.getPath());
					}

				}
			}
		} catch (Exception e) {
			// Any I/O or generation failure aborts the whole run; files already written for
			// earlier tables remain.
			throw new GeneratorException(e);
		} 
	}

	/**
	 * 检索java源码的根目录
	 * @return 找到的src/main/java目录，找不到时返回null
	 */
	private File searchSrcPath() {
		try {
			// Starts from the system class loader's root resource directory; a null resource
			// throws inside the try and is rethrown as GeneratorException.
			File f = new File(ClassLoader.getSystemClassLoader().getResource(".").toURI());
			int findLevel = 10;
			String[] findDir = new String[] {"src", "main", "java"};
			File lastFindFile = null;
			
			// Climbs at most 10 parent levels; at each level the whole subtree is searched for
			// src/main/java, returning null once the filesystem root is passed.
			for (int x=0; x<findLevel; x++) {
				f = f.getParentFile();
				if (f == null) { // 已到达文件系统根目录
					return null;
				}
				lastFindFile = searchPath(f, 0, findDir, lastFindFile);
				
				if (lastFindFile != null) {
					return lastFindFile;
				}
			}
			
			return null;
		} catch (Exception e) {
			throw new GeneratorException(e);
		}
	}
	
	/**
	 * Depth-first search where index is how many of findDir's names have been matched so far. A
	 * matching directory advances index; others are searched with the same index, so names need
	 * not be adjacent, e.g. src/x/main/java also matches.
	 */
	private File searchPath(File file, int index, String[] findDir, File lastFindDir) {
		File[] files = file.listFiles();
		// listFiles returns null for a non-directory or an unreadable directory, which ends this
		// branch.
		if (files == null) { // 无法读取的目录
			return null;
		}
		for (File f : files) {
			if ((lastFindDir == null || !f.getPath().equals(lastFindDir.getPath())) && f.isDirectory()) {
				File of = null;
				if (f.getName().equals(findDir[index])) {
					// Only a directory matching the last name (java) is returned as the result.
					if (index == findDir.length -1) {
						return f;
					}
					of = searchPath(f, index+1, findDir, lastFindDir);
				}else {
					of = searchPath(f, index, findDir, lastFindDir);
				}
				
				if (of != null) {
					return of;
				}
			}
		}
		return null;
	}

}
