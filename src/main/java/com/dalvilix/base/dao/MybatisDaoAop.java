/*
 * Wraps every method execution on an IMybatisDAO subtype in around advice that publishes a
 * LocalDaoInfo to a ThreadLocal for the duration of the call. The static accessors let code
 * running on the same thread during that call read the invoked method, the DAO interface and a
 * small per-call parameter map. Outside a DAO call they return null or false, and setLocalParam
 * does nothing. Nested DAO calls each get a fresh LocalDaoInfo, and the outer one is restored when
 * the inner call ends.
 */
package com.dalvilix.base.dao;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.annotation.Order;
import org.springframework.lang.Nullable;

@Order(1)
@Aspect
public class MybatisDaoAop
{

    /**
     * Per-call state; the parameter map is created only on the first setParam, so calls that never
     * set a parameter allocate none.
     */
    static class LocalDaoInfo
    {
        @Nullable
        private Map<String, Object> map;
        private final Method method;
        private final Class<?> interfaceClass;

        public LocalDaoInfo(Method method, Class<?> interfaceClass)
        {
            this.method = method;
            this.interfaceClass = interfaceClass;
        }


        public void setParam(String key, Object value)
        {
            // A null key is ignored; a null value is stored as an ordinary mapping.
            if (key == null)
            {
                return;
            }
            if (map == null)
            {
                map = new HashMap<>();
            }
            map.put(key, value);
        }


        public Object getParam(String key)
        {
            return map != null && key != null ? map.get(key) : null;
        }


        public Method getMethod()
        {
            return method;
        }


        public Class<?> getInterfaceClass()
        {
            return interfaceClass;
        }
    }


    private static final ThreadLocal<LocalDaoInfo> LOCAL = new ThreadLocal<>();

    /**
     * 获取线程的局部参数
     *
     * @param key key。null统一返回null
     * @return 获取到的值。不存在返回null
     */
    @Nullable
    public static Object getLocalParam(@Nullable String key)
    {
        LocalDaoInfo info = LOCAL.get();
        if (info == null)
        {
            return null;
        }
        return info.getParam(key);
    }

    /**
     * 设置线程的局部参数
     * 如果之前存在参数，则覆盖原有参数
     */
    public static void setLocalParam(@Nullable String key, @Nullable Object value)
    {
        LocalDaoInfo info = LOCAL.get();
        if (info == null)
        {
            return;
        }
        info.setParam(key, value);
    }


    /**
     * 当前是否处于Dao层方法中执行
     *
     */
    public static boolean isInDao()
    {
        return LOCAL.get() != null;
    }

    /**
     * 当前Dao的调用方法
     */
    @Nullable
    public static Method getDaoMethod()
    {
        LocalDaoInfo info = LOCAL.get();
        if (info == null)
        {
            return null;
        }
        return info.getMethod();
    }

    /**
     * 当前Dao接口的Class对象
     */
    @Nullable
    public static Class<?> getDaoClass()
    {
        LocalDaoInfo info = LOCAL.get();
        if (info == null)
        {
            return null;
        }
        return info.getInterfaceClass();
    }


    @Around(value = "execution(* com.dalvilix.base.dao.IMybatisDAO+.*(..))")
    public Object around(ProceedingJoinPoint point) throws Throwable
    {
        MethodSignature ms = (MethodSignature) point.getSignature();
        // The interface recorded is index 0 of the target class's declared interfaces; for a
        // mapper proxy built on a single interface, that is the DAO interface itself.
        LocalDaoInfo info = new LocalDaoInfo(ms.getMethod(), point.getTarget().getClass().getInterfaces()[0]);
        // Saved before the new info is set so the finally block can restore it after a nested
        // call.
        LocalDaoInfo outer = LOCAL.get();
        try
        {
            LOCAL.set(info);
            // Proceeds with the original arguments unchanged.
            return point.proceed(point.getArgs());
        }
        finally
        {
            // Removed in finally so a pooled thread never carries the info into later work. A
            // nested intercepted call puts the outer info back.
            if (outer == null)
            {
                LOCAL.remove();
            }
            else
            {
                LOCAL.set(outer);
            }
        }
    }

}
