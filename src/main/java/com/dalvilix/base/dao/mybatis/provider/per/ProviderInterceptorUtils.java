/*
 * Holds a process-wide array of MybatisDaoInterceptor hooks and passes create, update and delete
 * events from the SQL providers to each of them in array order. init must run before any provider
 * method that reaches these hooks; only the first call takes effect and keeps its own copy of the
 * array.
 */
package com.dalvilix.base.dao.mybatis.provider.per;

import com.dalvilix.base.dao.mybatis.MybatisDaoInterceptor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public class ProviderInterceptorUtils {

    private static MybatisDaoInterceptor[] interceptors;

    public static final void init(MybatisDaoInterceptor[] interceptors) {
        if (ProviderInterceptorUtils.interceptors == null) {
            ProviderInterceptorUtils.interceptors = Arrays.copyOf(interceptors, interceptors.length);
        }
    }

    private ProviderInterceptorUtils() {
    }

    static void doDelete(Class<? extends Serializable> pojoType) {
        for (MybatisDaoInterceptor t : interceptors) {
            t.interceptorDelete(pojoType);
        }
    }


    static void doCreate(Serializable pojo) {
        for (MybatisDaoInterceptor t : interceptors) {
            t.interceptorCreate(pojo);
        }
    }

    static void doCreate(Collection<? extends Serializable> pojos) {
        // Interceptors form the outer loop, so the first one sees every POJO before the second
        // sees any.
        for (MybatisDaoInterceptor t : interceptors) {
            pojos.forEach(t::interceptorCreate);
        }
    }

    static void doUpdate(Serializable pojo) {
        for (MybatisDaoInterceptor t : interceptors) {
            t.interceptorUpdate(pojo);
        }
    }
}
