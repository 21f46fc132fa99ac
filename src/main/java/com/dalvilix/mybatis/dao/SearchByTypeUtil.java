/*
 * Turns each row of a column-keyed result list into a new instance of the requested type through a
 * Spring BeanWrapper, one object per row, in the same order as the rows.
 */
package com.dalvilix.mybatis.dao;

import com.dalvilix.util.GStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.core.convert.support.DefaultConversionService;

/**
 * 将以列名为key的查询结果转换为指定类型的对象
 */
public class SearchByTypeUtil {

    private SearchByTypeUtil() {
    }

    /**
     * 列名转为驼峰形式的属性名，没有对应setter的列被忽略，值按属性类型转换
     */
    public static <R> List<R> list(List<Map<String, Object>> rows, Class<R> type) {
        List<R> list = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            // The type needs a constructor that instantiateClass can call without arguments.
            R obj = BeanUtils.instantiateClass(type);
            BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(obj);
            // The shared DefaultConversionService converts values to the property's type, for
            // example a Long column value into an Integer property.
            bw.setConversionService(DefaultConversionService.getSharedInstance());
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                String name = GStringUtils.toCamelCase(entry.getKey());
                if (bw.isWritableProperty(name)) {
                    bw.setPropertyValue(name, entry.getValue());
                }
            }
            // An empty row still adds an object, with only its constructor defaults.
            list.add(obj);
        }
        return list;
    }
}
