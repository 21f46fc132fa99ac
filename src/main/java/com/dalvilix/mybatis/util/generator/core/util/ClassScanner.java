/*
 * Finds classes under a package name by asking the system class loader for the package's resource
 * URL and branching on its protocol. A directory is walked recursively, and a jar is read entry by
 * entry. Classes are loaded without being initialized and can be filtered to those assignable to a
 * given type. A package with no resource, or any protocol other than file or jar, gives an empty
 * list.
 */
package com.dalvilix.mybatis.util.generator.core.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 用于扫描项目内的类
 *
 */
public class ClassScanner {

    /**
     * 扫描指定包下的所有类
     *
     * @param packageName 包名
     * @return 该包下的所有类
     */
    public static List<Class<Object>> scannerPackage(String packageName) {
        // Passing null as the type turns off filtering, so every class that loads is returned.
        return scannerPackage(packageName, null);
    }

    /**
     * 扫描指定包下的指定类型的类
     *
     * @param packageName    包名
     * @param interfaceClass 指定包含的接口类型（null为不限制）
     * @param <T>            接口
     * @param <R>            包下的类
     * @return 该包下的对应类型的类
     */
    public static <T, R extends T> List<Class<R>> scannerPackage(String packageName, Class<T> interfaceClass) {
        // The dotted name becomes a slash path, for example com.a.b becomes com/a/b, which is how
        // packages appear as resources. getResource returns only the first match, so a package
        // spread over several roots is read from one root.
        URL url = ClassLoader.getSystemClassLoader().getResource(packageName.replace(".", "/"));
        if (url == null) { // 包下没有任何类（无对应资源）
            return Collections.emptyList();
        }
        String protocol = url.getProtocol();
        if ("file".equals(protocol)) {
            return scannerLocal(packageName, interfaceClass);
        } else if ("jar".equals(protocol)) {
            return scannerJar(packageName, interfaceClass);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * 扫描本地包
     *
     * @param packName       包名
     * @param interfaceClass 指定包含的接口类型（null为不限制）
     * @param <T>            接口
     * @param <R>            包下的类
     * @return 该包下的对应类型的类
     */
    @SuppressWarnings("unchecked")
    private static <T, R extends T> List<Class<R>> scannerLocal(String packName, Class<T> interfaceClass) {
        ClassLoader classLoader = ClassLoader.getSystemClassLoader();

        // 获取包的绝对路径
        URI uri = null;
        try {
            // A URI is needed here to build a File for the package directory.
            uri = classLoader.getResource(packName.replace(".", "/")).toURI();
        } catch (URISyntaxException e1) {
            throw new RuntimeException("未找到资源：" + packName);
        }
        File file = new File(uri);

        List<Class<R>> classes = new ArrayList<>();
        // The filter is used for its side effects: it fills classes while listFiles runs, and the
        // array that listFiles returns is ignored.
        file.listFiles(new FileFilter() {

            @Override
            public boolean accept(File childFile) {
                // A directory recurses with its name appended to the package, so com.a plus sub
                // gives com.a.sub. It then falls through and returns false, because its name does
                // not end in .class.
                if (childFile.isDirectory()) {
                    classes.addAll(scannerLocal(packName + "." + childFile.getName(), interfaceClass));
                }

                String name = childFile.getName();
                if ("package-info.class".equals(name) || "module-info.class".equals(name)) {
                    return false;
                }

                if (name.endsWith(".class")) {
                    Class<R> clazz = null;
                    try {
                        // For Foo.class in com.a this gives com.a.Foo. Nested class files such as
                        // Outer$Inner.class yield binary names that Class.forName accepts. Passing
                        // false below loads the class without running its static initializers.
                        String className = packName + "." + name.substring(0, name.length() - ".class".length());
                        clazz = (Class<R>) Class.forName(className, false, classLoader);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();

                    }

                    if (interfaceClass == null) {
                        classes.add(clazz);
                    } else if (interfaceClass.isAssignableFrom(clazz)) {
                        classes.add(clazz);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });

        return classes;
    }

    /**
     * 扫描Jar包
     *
     * @param packName       包名
     * @param interfaceClass 指定包含的接口类型（null为不限制）
     * @param <T>            接口
     * @param <R>            包下的类
     * @return 该包下的对应类型的类
     */
    @SuppressWarnings("unchecked")
    private static <T, R extends T> List<Class<R>> scannerJar(String packName, Class<T> interfaceClass) {
        ClassLoader classLoader = ClassLoader.getSystemClassLoader();

        String pathName = packName.replace(".", "/");
        JarFile jarFile = null;
        try {
            URL url = classLoader.getResource(pathName);
            // For a jar URL the connection exposes the whole archive, so the loop below visits
            // every entry in the jar and filters by path itself.
            JarURLConnection jarURLConnection = (JarURLConnection) url.openConnection();
            jarFile = jarURLConnection.getJarFile();
        } catch (IOException e) {
            throw new RuntimeException("未找到资源：" + packName);
        }

        List<Class<R>> classes = new ArrayList<>();
        Enumeration<JarEntry> jarEntries = jarFile.entries();
        while (jarEntries.hasMoreElements()) {
            JarEntry jarEntry = jarEntries.nextElement();
            String jarEntryName = jarEntry.getName();
            // Keeps only entries below the package path, for example com/a/Foo.class and
            // com/a/sub/Bar.class for com.a. The trailing slash stops com/ab/ from matching, and
            // the package's own directory entry is dropped.
            if (!jarEntryName.startsWith(pathName + "/") || jarEntryName.equals(pathName + "/")) {
                continue;
            }

            // 子目录中的条目同样会在本次遍历中出现，无需递归
            if (jarEntry.isDirectory()) {
                continue;
            }

            // 不对模块信息处理
            String name = jarEntry.getName();
            if (name.endsWith("/package-info.class") || name.endsWith("/module-info.class")) {
                continue;
            }

            // 处理class类
            if (name.endsWith(".class")) {
                Class<R> clazz = null;
                try {
                    // Slashes become dots and the .class suffix is cut off. The lengths line up
                    // because replace keeps the string length, so com/a/Foo.class gives com.a.Foo.
                    String className = name.replace("/", ".").substring(0, name.length() - ".class".length());
                    clazz = (Class<R>) Class.forName(className, false, classLoader);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    // An entry whose class cannot be loaded is skipped after its stack trace is
                    // printed.
                    continue;
                }

                if (interfaceClass == null) {
                    classes.add(clazz);
                } else if (interfaceClass.isAssignableFrom(clazz)) {
                    classes.add(clazz);
                }
            }
        }

        return classes;
    }

}
