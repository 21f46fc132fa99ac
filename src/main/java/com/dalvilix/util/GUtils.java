/*
 * Offers small helpers for lists and arrays, plus access to the Unsafe instance read once at class
 * load.
 */
package com.dalvilix.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.lang.Nullable;

import sun.misc.Unsafe;

/**
 * 通用工具
 */
public class GUtils {

    private static final Unsafe UNSAFE;

    static {
        // The instance is read from the theUnsafe field by reflection. Any failure becomes an
        // ExceptionInInitializerError, so the class cannot be used at all.
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE = (Unsafe) f.get(null);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private GUtils() {
    }

    public static Unsafe getUnsafe() {
        return UNSAFE;
    }

    /**
     * 获取列表的第一个元素，列表为null或为空时返回null
     */
    @Nullable
    public static <T> T getFirst(@Nullable List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * 遍历任意数组（包括基本类型数组），基本类型的元素以包装类型传入
     */
    public static void arrayForeach(Object array, Consumer<Object> consumer) {
        // Array.getLength throws IllegalArgumentException when the argument is not an array,
        // before the consumer runs.
        int length = Array.getLength(array);
        for (int x = 0; x < length; x++) {
            consumer.accept(Array.get(array, x));
        }
    }

    /**
     * 将数组的每个元素替换为function的结果（原地修改）
     */
    public static <T> T[] map(T[] array, Function<T, T> function) {
        // Writes the results back into the given array and returns that same array.
        for (int x = 0; x < array.length; x++) {
            array[x] = function.apply(array[x]);
        }
        return array;
    }
}
