/*
 * Replaces MyBatis's MapperRegistry so that each mapper interface is parsed with an
 * ExtendMapperBuilderAssistant instead of the parser's default assistant. Reflection gives it the
 * parent's private knownMappers map and the private assistant and resource fields of
 * MapperAnnotationBuilder and MapperBuilderAssistant. addMapper registers the interface, builds
 * the annotation parser, swaps its assistant and then parses. If parsing fails, it removes the
 * registration again.
 */
package com.dalvilix.mybatis.dao.mybatis.provider.core;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.ibatis.binding.BindingException;
import org.apache.ibatis.binding.MapperProxyFactory;
import org.apache.ibatis.binding.MapperRegistry;
import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.apache.ibatis.builder.annotation.MapperAnnotationBuilder;
import org.apache.ibatis.reflection.ReflectionException;
import org.apache.ibatis.session.Configuration;

public class ExtendMapperRegistry extends MapperRegistry {

    /**
     * Both field handles are resolved once in the static block; if either field cannot be found,
     * class initialization fails with ReflectionException.
     */
    private final static Field ASSISTANT_FIELD;

    private final static Field RESOURCE_FIELD;

    //父类MapperRegistry中私有的knownMappers，通过反射获取
    private final Map<Class<?>, MapperProxyFactory<?>> knownMappers;
    private Configuration config;

    static {
        try {
            ASSISTANT_FIELD = MapperAnnotationBuilder.class
                    .getDeclaredField("assistant");
            ASSISTANT_FIELD.setAccessible(true);

            RESOURCE_FIELD = MapperBuilderAssistant.class
                    .getDeclaredField("resource");
            RESOURCE_FIELD.setAccessible(true);
        }catch (Exception e) {
            throw new ReflectionException("mybatis Configuration初始化异常", e);
        }
    }

    public ExtendMapperRegistry(Configuration config) {
        super(config);
        this.config = config;
        try {
            // Reads the parent's own map object, so entries added or removed here are the ones the
            // parent's hasMapper sees.
            Field f = MapperRegistry.class.getDeclaredField("knownMappers");
            f.setAccessible(true);
            knownMappers = (Map<Class<?>, MapperProxyFactory<?>>) f.get(this);
        }catch (Exception e) {
            throw new ReflectionException("mybatis Configuration初始化异常，"
                    + "从MapperRegistry类获取knownMappers属性失败！", e);
        }
    }

    @Override
    public <T> void addMapper(Class<T> type) {
        // Types that are not interfaces are ignored without any error.
        if (type.isInterface()) {
            if (hasMapper(type)) {
                throw new BindingException("Type " + type
                        + " is already known to the MapperRegistry.");
            }
            // The flag becomes true only after parse returns, so any exception leaves it false and
            // the finally block drops the half-registered type.
            boolean loadCompleted = false;
            try {
                //knownMappers由父类控制添加，但是改变加载Mybatis的解析对象
                knownMappers.put(type, new MapperProxyFactory<>(type));
                MapperAnnotationBuilder parser = new MapperAnnotationBuilder(config, type);

                //在Mybatis解析之前，修改MapperAnnotationBuilder类的assistant成员为扩展的Extend类
                changeAssistant(parser, type);

                // The assistant must be swapped before this call, because the parser uses
                // whichever assistant it holds while parsing.
                parser.parse();
                loadCompleted = true;
            } finally {
                if (!loadCompleted) {
                    knownMappers.remove(type);
                }
            }
        }
    }

    private void changeAssistant(MapperAnnotationBuilder parser, Class<?> type) {
        try {
            MapperBuilderAssistant assistant = (MapperBuilderAssistant) ASSISTANT_FIELD.get(parser);
            // The replacement reuses the resource name that the default assistant was built with,
            // along with the same configuration, and is bound to the mapper type.
            String source = (String) RESOURCE_FIELD.get(assistant);
            //创建后Mybatis解析时使用的assistant
            MapperBuilderAssistant extendAssistant = new ExtendMapperBuilderAssistant(config, source, type);
            ASSISTANT_FIELD.set(parser, extendAssistant);
        }catch (Exception e) {
            throw new ReflectionException("修改 MapperAnnotationBuilder 类的 assistant 成员失败！"
                    + "无法扩展keyProperty和keyColumn的获取功能。", e);
        }
    }
}
