/*
 * Lets code running inside a DAO call find out which DAO method and interface are executing, and
 * share temporary values with other code in the same call. The around advice wraps every method of
 * IMybatisDAO and its subtypes, and puts the join point into a thread-local slot for the length of
 * the call. The static accessors turn that join point into a LocalDaoInfo only when one of them
 * first needs it. Outside any DAO call, every getter returns null and every setter does nothing.
 */
package com.dalvilix.mybatis.dao;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.lang.Nullable;

/**
 * 延迟取值工具，在DAO执行期间记录当前线程的DAO方法与接口，并可存取临时参数
 */
@Order(Ordered.HIGHEST_PRECEDENCE)
@Aspect
public class MybatisDaoAop {

    /**
     * Per-call record. The parameter map is created on the first write with a non-null key, so
     * calls that store nothing allocate no map.
     */
    static class LocalDaoInfo {
        private final Method method;
        private final Class<?> interfaceClass;
        @Nullable
        private Map<String, Object> map;

        public LocalDaoInfo(Method method, Class<?> interfaceClass) {
            this.method = method;
            this.interfaceClass = interfaceClass;
        }

        public void setParam(String key, Object value) {
            if (key == null) {
                return;
            }
            if (map == null) {
                map = new HashMap<>();
            }
            map.put(key, value);
        }

        public Object getParam(String key) {
            return map != null && key != null ? map.get(key) : null;
        }

        public Method getMethod() {
            return method;
        }

        public Class<?> getInterfaceClass() {
            return interfaceClass;
        }
    }

    /**
     * Holds either the raw join point set by around or the LocalDaoInfo built from it. A null slot
     * means no DAO call is active on this thread.
     */
    private static final ThreadLocal<Object> LAZY_LOCAL = new ThreadLocal<>();

    private static LocalDaoInfo getLocalDaoInfo() {
        Object obj = LAZY_LOCAL.get();

        if (obj == null) {
            return null;
        }
        // 首次访问时才由切点解析出DAO信息并替换缓存
        if (obj instanceof ProceedingJoinPoint) {
            ProceedingJoinPoint point = (ProceedingJoinPoint) obj;

            MethodSignature ms = (MethodSignature) point.getSignature();

            // The DAO interface is taken to be the first interface declared by the target object's
            // class, so the result depends on that declaration order.
            LocalDaoInfo info = new LocalDaoInfo(ms.getMethod(), point.getTarget().getClass().getInterfaces()[0]);
            LAZY_LOCAL.set(info);

            return info;
        }

        return (LocalDaoInfo) obj;
    }

    @Nullable
    public static Object getLocalParam(@Nullable String key) {
        LocalDaoInfo info = getLocalDaoInfo();
        if (info == null) {
            return null;
        }
        return info.getParam(key);
    }

    public static void setLocalParam(@Nullable String key, @Nullable Object value) {
        LocalDaoInfo info = getLocalDaoInfo();
        if (info == null) {
            return;
        }
        info.setParam(key, value);
    }


    /**
     * Reads the raw slot, so this answers without resolving the join point into a LocalDaoInfo.
     */
    public static boolean isInDao() {
        return LAZY_LOCAL.get() != null;
    }

    @Nullable
    public static Method getDaoMethod() {
        LocalDaoInfo info = getLocalDaoInfo();
        if (info == null) {
            return null;
        }
        return info.getMethod();
    }

    @Nullable
    public static Class<?> getDaoClass() {
        LocalDaoInfo info = getLocalDaoInfo();
        if (info == null) {
            return null;
        }
        return info.getInterfaceClass();
    }

    @Around("execution(* com.dalvilix.mybatis.dao.IMybatisDAO+.*(..))")
    public Object around(ProceedingJoinPoint point) throws Throwable {
        // Saves the enclosing call's slot, whether it still holds a join point or a resolved info.
        // A nested call starts with an empty parameter map, and the outer parameters come back
        // once it returns.
        Object outer = LAZY_LOCAL.get();
        try {
            LAZY_LOCAL.set(point);

            return point.proceed();
        } finally {
            // Cleared in finally so a pooled thread carries no DAO info or parameters into later
            // work, even when the call throws. A nested DAO call puts the outer call's info back.
            if (outer == null) {
                LAZY_LOCAL.remove();
            } else {
                LAZY_LOCAL.set(outer);
            }
        }
    }

}
