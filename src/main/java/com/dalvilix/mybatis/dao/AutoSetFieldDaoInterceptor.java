/*
 * Fills chosen fields of entities before they are saved or updated, following rules collected with
 * the fluent Config builder from custom(). Each rule names a field and its exact reference type,
 * whether it applies to saves or updates, and how the value is made: a constant, a supplier, or a
 * function of the entity. It also says whether an existing non-null value is kept. For each entity
 * class and operation, the rules are resolved once into parallel arrays of field offsets, getters
 * and keep flags, cached in a concurrent map. Classes that match no rule map to a shared marker,
 * which the canIntercept methods report as false, and the intercept methods write values through
 * sun.misc.Unsafe at the cached offsets.
 */
package com.dalvilix.mybatis.dao;

import com.dalvilix.util.GUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.util.Assert;

import sun.misc.Unsafe;

/**
 * 自动填充字段的Dao添加与更新拦截器<br>
 * 
 */
public class AutoSetFieldDaoInterceptor implements DaoSaveInterceptor, DaoUpdateInterceptor {
    
    /**
     * Collects rules in call order, and that order is the order they are applied in for each
     * entity.
     */
    public static final class Config {
        
        private List<SetRule> rules = new ArrayList<>();
        
        Config() {}
        
        
        
        /**
         * Takes a snapshot of the rules, so later calls on the same Config do not change an
         * interceptor that was already built.
         */
        public AutoSetFieldDaoInterceptor build() {
            return new AutoSetFieldDaoInterceptor(Collections.unmodifiableList(new ArrayList<>(rules)));
        }
        
        
        /**
         * The overloads without a flag keep an existing non-null value, because SetRule defaults
         * ignoreIfNotNull to true.
         */
        public Config autoSetWhenSave(String fieldName, Class<?> fieldType, Object value) {
            rules.add(new SetRule(true, fieldType, fieldName, new SimpleValueGetter(value)));
            return this;
        }
        
        
        /**
         * The supplier runs at each interception rather than at configuration time, so each entity
         * can get a fresh value.
         */
        public Config autoSetWhenSave(String fieldName, Class<?> fieldType, Supplier<?> supplier) {
            Assert.notNull(supplier, "supplier不能为null！");
            rules.add(new SetRule(true, fieldType, fieldName, new SupplierValueGetter(supplier)));
            return this;
        }
        
        
        /**
         * The function is given the entity being filled, so the value can depend on its other
         * fields.
         */
        public Config autoSetWhenSave(String fieldName, Class<?> fieldType, Function<Object, ?> function) {
            Assert.notNull(function, "function不能为null！");
            rules.add(new SetRule(true, fieldType, fieldName, new FunctionValueGetter(function)));
            return this;
        }
        
        
        /**
         * Passing false for ignoreIfNotNull overwrites the field on every save, even when it
         * already holds a value.
         */
        public Config autoSetWhenSave(String fieldName, Class<?> fieldType, Object value, boolean ignoreIfNotNull) {
            rules.add(new SetRule(true, fieldType, fieldName, new SimpleValueGetter(value), ignoreIfNotNull));
            return this;
        }
        
        
        public Config autoSetWhenSave(String fieldName, Class<?> fieldType, Supplier<?> supplier, boolean ignoreIfNotNull) {
            Assert.notNull(supplier, "supplier不能为null！");
            rules.add(new SetRule(true, fieldType, fieldName, new SupplierValueGetter(supplier), ignoreIfNotNull));
            return this;
        }
        
        
        public Config autoSetWhenSave(String fieldName, Class<?> fieldType, Function<Object, ?> function, boolean ignoreIfNotNull) {
            Assert.notNull(function, "function不能为null！");
            rules.add(new SetRule(true, fieldType, fieldName, new FunctionValueGetter(function), ignoreIfNotNull));
            return this;
        }
        
        
        /**
         * Update rules go into the same list and are told apart by usedInSaveMethod being false.
         */
        public Config autoSetWhenUpdate(String fieldName, Class<?> fieldType, Object value) {
            rules.add(new SetRule(false, fieldType, fieldName, new SimpleValueGetter(value)));
            return this;
        }
        
        
        public Config autoSetWhenUpdate(String fieldName, Class<?> fieldType, Supplier<?> supplier) {
            Assert.notNull(supplier, "supplier不能为null！");
            rules.add(new SetRule(false, fieldType, fieldName, new SupplierValueGetter(supplier)));
            return this;
        }
        
        
        public Config autoSetWhenUpdate(String fieldName, Class<?> fieldType, Function<Object, ?> function) {
            Assert.notNull(function, "function不能为null！");
            rules.add(new SetRule(false, fieldType, fieldName, new FunctionValueGetter(function)));
            return this;
        }
        
        
        public Config autoSetWhenUpdate(String fieldName, Class<?> fieldType, Object value, boolean ignoreIfNotNull) {
            rules.add(new SetRule(false, fieldType, fieldName, new SimpleValueGetter(value), ignoreIfNotNull));
            return this;
        }
        
        
        public Config autoSetWhenUpdate(String fieldName, Class<?> fieldType, Supplier<?> supplier, boolean ignoreIfNotNull) {
            Assert.notNull(supplier, "supplier不能为null！");
            rules.add(new SetRule(false, fieldType, fieldName, new SupplierValueGetter(supplier), ignoreIfNotNull));
            return this;
        }
        
        
        public Config autoSetWhenUpdate(String fieldName, Class<?> fieldType, Function<Object, ?> function, boolean ignoreIfNotNull) {
            Assert.notNull(function, "function不能为null！");
            rules.add(new SetRule(false, fieldType, fieldName, new FunctionValueGetter(function), ignoreIfNotNull));
            return this;
        }
    }
    
    
    /**
     * Builder entry point, e.g. custom().autoSetWhenUpdate("updateTime", Date.class, () -> new
     * Date()).build().
     */
    public static Config custom() {
        return new Config();
    }
    
    // ------------ 以上是Builder，以下是Interceptor的实现 ---------------- //
    
    // 表示业务类无需填充字段的分析结构
    private static final AutoSetFields NO_HANDLE_SET_CONFIG = new AutoSetFields(null, null, null);
    
    // 记录拦截器设置的自动填充字段的规则
    private final List<SetRule> setRules;
    
    // 缓存不同业务类需要自动填充字段的分析结构
    // 用于保存添加业务方法的
    private final Map<Class<?>, AutoSetFields> autoSetOnSave = new ConcurrentHashMap<>();
    
    // 用于保存更新业务方法的
    private final Map<Class<?>, AutoSetFields> autoSetOnUpdate = new ConcurrentHashMap<>();
    
    /**
     * Reached only through Config.build, which passes an unmodifiable copy of the rules.
     */
    private AutoSetFieldDaoInterceptor(List<SetRule> setRules) {
        Assert.notNull(setRules, "setRules 不能为null！");
        this.setRules = setRules;
    }
    
    
    /**
     * Meant to run only after canInterceptUpdate returned true for the type, because the no-rule
     * marker holds null arrays.
     */
    @Override
    public void interceptUpdate(Class<?> pojoType, Object obj) {
        final Unsafe unsafe = GUtils.getUnsafe();
        AutoSetFields vo = autoSetOnUpdate.computeIfAbsent(pojoType, this::initUpdate);
        
        // Entries follow rule order. For example, if a forcing rule and then a keep-non-null rule
        // target one field, the first writes its value, and the second then sees a non-null field
        // and skips.
        for (int x = 0; x < vo.fieldOffsets.length; x++) {
            if (vo.ignoreIfNotNull[x]) {
                // Only a null field triggers the getter, so a supplier or function is not even
                // called when the field is already set.
                if (unsafe.getObject(obj, vo.fieldOffsets[x]) == null) {
                    unsafe.putObject(obj, vo.fieldOffsets[x], vo.valueGetters[x].get(obj));
                }
            } else {
                // putObject does no type check, so the getter's value must fit the rule's
                // fieldType or the field ends up holding the wrong kind of object.
                unsafe.putObject(obj, vo.fieldOffsets[x], vo.valueGetters[x].get(obj));
            }
        }
    }
    
    
    /**
     * Compares by identity with the marker; the first call per class resolves and caches the
     * rules, and later calls are a map lookup.
     */
    @Override
    public boolean canInterceptUpdate(Class<?> pojoType) {
        return autoSetOnUpdate.computeIfAbsent(pojoType, this::initUpdate) != NO_HANDLE_SET_CONFIG;
    }
    
    
    /**
     * Same loop as interceptUpdate over the save cache, with the same need for canInterceptSave to
     * have returned true first.
     */
    @Override
    public void interceptSave(Class<?> pojoType, Object obj) {
        final Unsafe unsafe = GUtils.getUnsafe();
        AutoSetFields vo = autoSetOnSave.computeIfAbsent(pojoType, this::initSave);
        
        for (int x = 0; x < vo.fieldOffsets.length; x++) {
            if (vo.ignoreIfNotNull[x]) {
                if (unsafe.getObject(obj, vo.fieldOffsets[x]) == null) {
                    unsafe.putObject(obj, vo.fieldOffsets[x], vo.valueGetters[x].get(obj));
                }
            } else {
                unsafe.putObject(obj, vo.fieldOffsets[x], vo.valueGetters[x].get(obj));
            }
        }
    }
    
    
    @Override
    public boolean canInterceptSave(Class<?> pojoType) {
        return autoSetOnSave.computeIfAbsent(pojoType, this::initSave) != NO_HANDLE_SET_CONFIG;
    }
    
    /**
     * Walks every rule in list order and keeps those for this operation whose field exists on the
     * class or a superclass. It records each kept rule's offset, getter and flag at the same index
     * in three lists.
     */
    private AutoSetFields init(boolean doSave, Class<?> pojoType) {
        final Unsafe unsafe = GUtils.getUnsafe();
        List<Long> fieldOffsets = new ArrayList<>();
        List<ValueGetter> valueGetters = new ArrayList<>();
        List<Boolean> ignoreIfNotNull = new ArrayList<>();
        
        setRules.forEach(c -> {
            // 规则的使用场景（新增或更新）与当前操作不一致时跳过
            if (doSave ^ c.usedInSaveMethod) {
                return;
            }
            Field f = c.findField(pojoType);
            if (f != null) {
                // The offset is taken once per class and reused for every instance of it.
                fieldOffsets.add(unsafe.objectFieldOffset(f));
                valueGetters.add(c.valueGetter);
                ignoreIfNotNull.add(c.ignoreIfNotNull);
            }
        });
        
        // A class with no matching rule gets the shared marker rather than a structure with empty
        // arrays.
        if (fieldOffsets.isEmpty()) {
            return NO_HANDLE_SET_CONFIG;
        } else {
            // The boxed lists are unboxed into primitive arrays of equal length, keeping the same
            // index alignment.
            return new AutoSetFields(ArrayUtils.toPrimitive(fieldOffsets.toArray(new Long[fieldOffsets.size()])),
                    valueGetters.toArray(new ValueGetter[valueGetters.size()]), ArrayUtils.toPrimitive(ignoreIfNotNull.toArray(new Boolean[ignoreIfNotNull.size()])));
        }
    }
    
    private AutoSetFields initSave(Class<?> pojoType) {
        return init(true, pojoType);
    }
    
    private AutoSetFields initUpdate(Class<?> pojoType) {
        return init(false, pojoType);
    }
    
    // 自动填充字段的分析结构，与设置字段的规则SetRule分离
    private static class AutoSetFields {
        
        /**
         * Index i of each array describes one field: where it is, how to produce its value, and
         * whether a non-null value is kept.
         */
        final long[] fieldOffsets;
        final ValueGetter[] valueGetters;
        final boolean[] ignoreIfNotNull;
        
        public AutoSetFields(long[] fieldOffsets, ValueGetter[] valueGetters, boolean[] ignoreIfNotNull) {
            this.fieldOffsets = fieldOffsets;
            this.valueGetters = valueGetters;
            this.ignoreIfNotNull = ignoreIfNotNull;
        }
    }
    
    
    // 用于业务类设置字段规则
    private static class SetRule {
        
        /**
         * True for save rules and false for update rules; init skips a rule when this differs from
         * the current operation.
         */
        final boolean usedInSaveMethod;
        
        /**
         * Matched by identity against the declared type, so a rule for Date does not match a field
         * declared as java.sql.Timestamp or Object.
         */
        final Class<?> fieldType;
        
        final String fieldName;
        
        final ValueGetter valueGetter;
        
        final boolean ignoreIfNotNull;
        
        /**
         * Defaults ignoreIfNotNull to true, which is what the builder overloads without a flag
         * rely on.
         */
        public SetRule(boolean usedInSaveMethod, Class<?> fieldType, String fieldName, ValueGetter valueGetter) {
            this(usedInSaveMethod, fieldType, fieldName, valueGetter, true);
        }
        
        /**
         * valueGetter is not checked here; the builder asserts supplier and function are non-null
         * itself, while a constant getter accepts null.
         */
        public SetRule(boolean usedInSaveMethod, Class<?> fieldType, String fieldName, ValueGetter valueGetter, boolean ignoreIfNotNull) {
            Assert.notNull(fieldName, "fieldName不能为null");
            Assert.notNull(fieldType, "fieldType不能为null");
            // Fields are read and written as object references, which a primitive field is not.
            Assert.isTrue(!fieldType.isPrimitive(), "fieldType不能是基本类型：" + fieldType);
            this.usedInSaveMethod = usedInSaveMethod;
            this.fieldType = fieldType;
            this.fieldName = fieldName;
            this.valueGetter = valueGetter;
            this.ignoreIfNotNull = ignoreIfNotNull;
        }
        
        public Field findField(Class<?> type) {
            // Checks the class before its superclasses, so a subclass field with the same name and
            // type wins over an inherited one; null means init drops the rule for that class.
            for (Class<?> cls = type; cls != Object.class; cls = cls.getSuperclass()) {
                for (Field f: cls.getDeclaredFields()) {
                    if (f.getName().equals(fieldName) && fieldType == f.getType()) {
                        return f;
                    }
                }
            }
            return null;
        }
    }
    
    
    /**
     * Produces the value to write; target is the entity being filled.
     */
    private interface ValueGetter {
        
        Object get(Object target);
    }
    
    private static class SimpleValueGetter implements ValueGetter {
        
        private final Object value;
        
        
        public SimpleValueGetter(Object value) {
            this.value = value;
        }
        
        
        @Override
        public final Object get(Object target) {
            // The same instance is written into every entity, so a mutable constant is shared
            // among them.
            return value;
        }
    }
    
    private static class SupplierValueGetter implements ValueGetter {
        
        private final Supplier<?> supplier;
        
        
        public SupplierValueGetter(Supplier<?> supplier) {
            this.supplier = supplier;
        }
        
        
        @Override
        public final Object get(Object target) {
            // Ignores the entity and asks the supplier anew on every call.
            return supplier.get();
        }
    }
    
    private static class FunctionValueGetter implements ValueGetter {
        
        private final Function<Object, ?> function;
        
        
        public FunctionValueGetter(Function<Object, ?> function) {
            this.function = function;
        }
        
        
        @Override
        public final Object get(Object target) {
            // Passes the entity itself, so the value is computed from its state at interception
            // time.
            return function.apply(target);
        }
    }
    
    
}
