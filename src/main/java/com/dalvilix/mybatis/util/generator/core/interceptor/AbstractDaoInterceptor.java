/*
 * No-op implementation of the Dao interceptor in which both hooks hand back the object they
 * receive. A subclass can override only the hook it needs, and the other hook passes its input
 * through unchanged.
 */
package com.dalvilix.mybatis.util.generator.core.interceptor;

import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Interface;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.core.conf.MetaData;

/**
 * Dao创建拦截器的抽象类，提供的方法都不进行任何功能，直接返回传入的对象。
 */
public abstract class AbstractDaoInterceptor implements JavaDaoInterceptor {

    /**
     * Returns the same instance that was passed in, not a new one.
     */
    public Interface createInterface(MetaData table, Interface inter, Configuration configuration) {
        return inter;
    }

    /**
     * Returns the method unchanged.
     */
    public Method createMethod(MetaData table, Interface inter, Method method,
            Configuration configuration) {
        return method;
    }

}
