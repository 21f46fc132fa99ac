/*
 * Merges two MyBatis ObjectWrappers for reading: a name is read from the new wrapper when it has a
 * getter for that name, and from the original one otherwise. Every write, add or instantiate
 * method throws UnsupportedOperationException, setter queries report none, and the wrapper never
 * reports itself as a collection.
 */
package com.dalvilix.mybatis.dao.mybatis.plugins;

import java.util.List;

import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.factory.ObjectFactory;
import org.apache.ibatis.reflection.property.PropertyTokenizer;
import org.apache.ibatis.reflection.wrapper.ObjectWrapper;

/**
 * 只读的参数包装：取值时先从新参数中查找，找不到再从原参数中查找
 */
public class MultipartGetterObjectWrapper implements ObjectWrapper {

    private final ObjectWrapper newWrapper;

    private final ObjectWrapper originalWrapper;

    public MultipartGetterObjectWrapper(ObjectWrapper newWrapper, ObjectWrapper originalWrapper) {
        this.newWrapper = newWrapper;
        this.originalWrapper = originalWrapper;
    }

    private ObjectWrapper find(String name) {
        // Example: if new has a getter for id, and original has getters for id and name, then id
        // is read from new and name from original.
        return newWrapper.hasGetter(name) ? newWrapper : originalWrapper;
    }

    @Override
    public Object get(PropertyTokenizer prop) {
        return find(prop.getName()).get(prop);
    }

    @Override
    public void set(PropertyTokenizer prop, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String findProperty(String name, boolean useCamelCaseMapping) {
        return find(name).findProperty(name, useCamelCaseMapping);
    }

    @Override
    public String[] getGetterNames() {
        // Lists only the new wrapper's names, even though hasGetter also accepts names that only
        // the original has.
        return newWrapper.getGetterNames();
    }

    @Override
    public String[] getSetterNames() {
        // Empty, in line with hasSetter always returning false.
        return new String[0];
    }

    @Override
    public Class<?> getSetterType(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Class<?> getGetterType(String name) {
        return find(name).getGetterType(name);
    }

    @Override
    public boolean hasSetter(String name) {
        return false;
    }

    @Override
    public boolean hasGetter(String name) {
        // True when either wrapper can supply the name, matching the fallback in find.
        return newWrapper.hasGetter(name) || originalWrapper.hasGetter(name);
    }

    @Override
    public MetaObject instantiatePropertyValue(String name, PropertyTokenizer prop, ObjectFactory objectFactory) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCollection() {
        return false;
    }

    @Override
    public void add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <E> void addAll(List<E> element) {
        throw new UnsupportedOperationException();
    }
}
