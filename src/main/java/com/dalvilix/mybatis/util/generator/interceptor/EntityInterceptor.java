/*
 * Adjusts each entity class the code generator builds. When the class is created, it adds a
 * wildcard import, a Serializable interface, and a synonym or view marker chosen from the table
 * type. Auto-increment columns get a field annotation, while setters and getters pass through
 * unchanged. After the class is complete, afterCreate adds UpdateRecordPojo, CreateRecordPojo or
 * DeleteRecordPojo for each matching pair of user and time fields.
 */
package com.dalvilix.mybatis.util.generator.interceptor;

import com.dalvilix.mybatis.entity.pojo.CreateRecordPojo;
import com.dalvilix.mybatis.entity.pojo.DeleteRecordPojo;
import com.dalvilix.mybatis.entity.pojo.UpdateRecordPojo;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Field;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.FullyQualifiedJavaType;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.TopLevelClass;
import com.dalvilix.mybatis.util.generator.core.conf.Column;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.core.conf.MetaData;
import com.dalvilix.mybatis.util.generator.core.interceptor.JavaBeanInterceptor;

public class EntityInterceptor implements JavaBeanInterceptor {

    /**
     * Field names are matched exactly and with case, so "UpdateUser" or "update_user" do not
     * count. These are public, non-final statics, so a change here affects every later check.
     */
    public static String UPDATE_USER = "updateUser";

    public static String UPDATE_TIME = "updateTime";


    public static String CREATE_USER = "createUser";

    public static String CREATE_TIME = "createTime";


    public static String DELETE_USER = "deleteUser";

    public static String DELETE_TIME = "deleteTime";


    @Override
    public TopLevelClass createTable(MetaData table, TopLevelClass cls, Configuration configuration) {
        cls.addImportedType("com.dalvilix.mybatis.entity.pojo.*");
        cls.addSuperInterface(new FullyQualifiedJavaType("Serializable"));

        // The match ignores case, so "synonym" also counts; any other type, such as a plain table,
        // gets no marker.
        if("SYNONYM".equalsIgnoreCase(table.getTableType())) {
            cls.addAnnotation("@com.dalvilix.mybatis.entity.pojo.SynonymTable");

        } else if ("VIEW".equalsIgnoreCase(table.getTableType())) {
            cls.addAnnotation("@com.dalvilix.mybatis.entity.pojo.ViewTable");
        }

        return cls;
    }

    @Override
    public Field createField(MetaData table, TopLevelClass cls, Field field, Column column, Configuration configuration) {

        if(column.isAutoincrement()) {
            // The annotation text is added as written, by its simple name.
            field.addAnnotation("@Authincrement");
        }

        return field;
    }

    @Override
    public Method createSetter(MetaData table, TopLevelClass cls, Method setter, Column column, Configuration configuration) {
        return setter;
    }

    @Override
    public Method createGetter(MetaData table, TopLevelClass cls, Method getter, Column column, Configuration configuration) {
        return getter;
    }

    @Override
    public TopLevelClass afterCreate(MetaData table, TopLevelClass cls, Configuration configuration) {

        if(hasUpdateRecord(cls)) {
            // Imports the full name built from the package and simple name, then implements the
            // interface by its simple name.
            cls.addImportedType(UpdateRecordPojo.class.getPackage().getName() + "." + UpdateRecordPojo.class.getSimpleName());
            cls.addSuperInterface(new FullyQualifiedJavaType(UpdateRecordPojo.class.getSimpleName()));
        }

        if(hasCreateRecord(cls)) {
            cls.addImportedType(CreateRecordPojo.class.getPackage().getName() + "." + CreateRecordPojo.class.getSimpleName());
            cls.addSuperInterface(new FullyQualifiedJavaType(CreateRecordPojo.class.getSimpleName()));
        }

        if(hasDeleteRecord(cls)) {
            cls.addImportedType(DeleteRecordPojo.class.getPackage().getName() + "." + DeleteRecordPojo.class.getSimpleName());
            cls.addSuperInterface(new FullyQualifiedJavaType(DeleteRecordPojo.class.getSimpleName()));
        }

        return cls;
    }

    /**
     * Needs both fields: updateUser plus updateTime gives true, updateTime alone gives false.
     * Repeated names are harmless.
     */
    private boolean hasUpdateRecord(TopLevelClass cls) {
        boolean hasUser = false;
        boolean hasTime = false;

        for(Field field : cls.getFields()) {
            if(field.getName().equals(UPDATE_USER)) {
                hasUser = true;
            } else if(field.getName().equals(UPDATE_TIME)) {
                hasTime = true;
            }
        }

        return hasUser && hasTime;
    }

    /**
     * Same pair test as hasUpdateRecord, for createUser and createTime.
     */
    private boolean hasCreateRecord(TopLevelClass cls) {
        boolean hasUser = false;
        boolean hasTime = false;

        for(Field field : cls.getFields()) {
            if(field.getName().equals(CREATE_USER)) {
                hasUser = true;
            } else if(field.getName().equals(CREATE_TIME)) {
                hasTime = true;
            }
        }

        return hasUser && hasTime;
    }

    /**
     * Same pair test, for deleteUser and deleteTime; each of the three checks decides its
     * interface independently.
     */
    private boolean hasDeleteRecord(TopLevelClass cls) {
        boolean hasUser = false;
        boolean hasTime = false;

        for(Field field : cls.getFields()) {
            if(field.getName().equals(DELETE_USER)) {
                hasUser = true;
            } else if(field.getName().equals(DELETE_TIME)) {
                hasTime = true;
            }
        }

        return hasUser && hasTime;
    }
}
