/*
 * Resolves a generic type argument of a class as seen through a given superclass or interface,
 * using Spring's ResolvableType.
 */
package com.dalvilix.util;

import org.springframework.core.ResolvableType;
import org.springframework.lang.Nullable;

/**
 * 反射工具
 */
public class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * 获取type传给genericSuper（父类或接口，可经过中间层）的第index个泛型参数的类型
     *
     * @return 泛型参数的类型，无法解析时返回null
     */
    @Nullable
    public static Class<?> getParameterizedClass(Class<?> type, Class<?> genericSuper, int index) {
        // An index past the declared arguments or an argument left as a type variable resolves to
        // null.
        return ResolvableType.forClass(type).as(genericSuper).getGeneric(index).resolve();
    }
}
