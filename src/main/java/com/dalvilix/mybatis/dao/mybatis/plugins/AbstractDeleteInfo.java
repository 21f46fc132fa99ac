/*
 * Builds the helper MyBatis statements used when a delete is intercepted: a SELECT MappedStatement
 * copied from the intercepted one, and an UPDATE StaticSqlSource whose SET clause comes from a
 * column-to-value map and whose WHERE clause and placeholders come from the intercepted BoundSql.
 * Subclasses supply the mapped statement, bound SQL, original parameter and executor, and the
 * table name and WHERE text are left to implementations of DeleteInfo. Values for the new
 * statement are looked up through a MultipartGetterObjectWrapper built from a map of the new
 * values and a wrapper over the original parameter. A static block opens two private MyBatis
 * fields by reflection, and class initialization fails if either is missing.
 */
package com.dalvilix.mybatis.dao.mybatis.plugins;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.builder.StaticSqlSource;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.mapping.ResultSetType;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.ReflectionException;
import org.apache.ibatis.reflection.wrapper.ObjectWrapper;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.type.TypeHandler;
import org.apache.ibatis.type.TypeHandlerRegistry;

/**
 * 删除拦截点参数
 */
public abstract class AbstractDeleteInfo implements DeleteInfo {
    /**
     * Read by getAdditionParameter to take the private additionalParameters map out of a BoundSql.
     */
    protected static final Field BOUND_SQL_ADDITIONAL_PARAMETERS_FIELD;
    protected static final Field SQL_COMMAND_TYPE_FIELD;
    /**
     * Empty mapping list for the placeholder result map, so rows of the derived SELECT are mapped
     * to Map with no explicit column mappings.
     */
    private static final List<ResultMapping> EMPTY_RESULTMAPPING = new ArrayList<>(0);

    static {
        try {
            BOUND_SQL_ADDITIONAL_PARAMETERS_FIELD = BoundSql.class.getDeclaredField("additionalParameters");
            BOUND_SQL_ADDITIONAL_PARAMETERS_FIELD.setAccessible(true);
            SQL_COMMAND_TYPE_FIELD = MappedStatement.class.getDeclaredField("sqlCommandType");
            SQL_COMMAND_TYPE_FIELD.setAccessible(true);
        } catch (Exception e) {
            throw new UnsupportedOperationException("当前mybatis版本无法支持DeleteHelper操作，因为BoundSql类没有additionalParameters成员属性！或MappedStatement类没有sqlCommandType成员属性。", e);
        }
    }

    /**
     * 根据移除条件生成对应的查询MappedStatement对象
     *
     * @param ms        原MappedStatement
     * @param sqlSource 移除条件生成的SqlSource对象
     * @return 新的MappedStatement对象
     */
    protected MappedStatement getSelectMappedStatement(MappedStatement ms, SqlSource sqlSource) {
        // For example "user.delete" becomes "user.delete__FIND"; the same id also names the
        // placeholder ResultMap below.
        String id = ms.getId() + "__FIND";
        MappedStatement.Builder builder = new MappedStatement.Builder(ms.getConfiguration(), id, sqlSource, SqlCommandType.SELECT);
        // 资源路径指向源MappedStatement路径
        builder.resource(ms.getResource());
        // 保留以下属性
        builder.fetchSize(ms.getFetchSize());
        builder.statementType(ms.getStatementType());
        builder.keyGenerator(ms.getKeyGenerator());
        // Key properties are joined with commas and the last comma is cut off, so ["id","code"]
        // gives "id,code,", then "id,code"; the length check keeps the cut away from an empty
        // builder.
        if (ms.getKeyProperties() != null && ms.getKeyProperties().length != 0) {
            StringBuilder keyProperties = new StringBuilder();
            for (String keyProperty : ms.getKeyProperties()) {
                keyProperties.append(keyProperty).append(",");
            }
            keyProperties.delete(keyProperties.length() - 1, keyProperties.length());
            builder.keyProperty(keyProperties.toString());
        }
        builder.timeout(ms.getTimeout());
        builder.parameterMap(ms.getParameterMap());
        // 任意设置一个resultType即可
        List<ResultMap> resultMaps = new ArrayList<>();
        resultMaps.add(new ResultMap.Builder(ms.getConfiguration(), id, Map.class, EMPTY_RESULTMAPPING).build());
        builder.resultMaps(resultMaps);
        // 固定以下属性
        builder.resultSetType(ResultSetType.SCROLL_INSENSITIVE);
        builder.useCache(false);
        return builder.build();
    }

    /**
     * 根据移除的条件创建UPDATE的SqlSource
     *
     * @param editParam 修改的字段：参数对象
     * @return 修改的SqlSource及参数包装对象
     */
    protected SqlSourceParamVo createUpdateSqlSource(Map<String, Object> editParam) {
        MappedStatement ms = getMappedStatement();
        StringBuilder updateSql = new StringBuilder("UPDATE " + getTableName() + " SET ");
        // 组装参数和ParameterMapping
        List<ParameterMapping> sourceParamMappingList = getBoundSql().getParameterMappings();
        // 是否有预置参数？
        boolean hasSourceParamMapping = sourceParamMappingList != null && !sourceParamMappingList.isEmpty();
        // 参数数量
        int paramMappingSize = hasSourceParamMapping ? sourceParamMappingList.size() + editParam.size() : editParam.size();
        // 新的参数映射
        List<ParameterMapping> newParamMappingList = new ArrayList<>(paramMappingSize);
        // 自定义参数信息
        Map<String, Object> otherParam = new HashMap<>();
        // typeHandlerRegistry，用于获取参数对应的处理器
        TypeHandlerRegistry typeHandlerReg = ms.getConfiguration().getTypeHandlerRegistry();
        // Each entry adds "column=?," to the SQL and a parameter named "!u_" plus the column, so
        // {status=1} gives "status=?," bound to "!u_status". Placeholders and mappings are added
        // in the same loop, so their orders match.
        for (Map.Entry<String, Object> entry : editParam.entrySet()) {
            updateSql.append(entry.getKey()).append("=?,");
            String key = "!u_" + entry.getKey();
            Object value = entry.getValue();
            // 参数类型
            Class<?> type = value == null ? String.class : value.getClass();
            // 放入参数表
            otherParam.put(key, value);
            // 获取参数对应的TypeHandler
            TypeHandler<?> th = typeHandlerReg.getTypeHandler(type);
            // 创建参数解析
            if (th == null) {
                // 没有TypeHandler，设置类型
                newParamMappingList.add(new ParameterMapping.Builder(ms.getConfiguration(), key, type).build());
            } else {
                // 有TypeHandler，设置TypeHandler
                newParamMappingList.add(new ParameterMapping.Builder(ms.getConfiguration(), key, th).build());
            }
        }
        // 结束
        updateSql.delete(updateSql.length() - 1, updateSql.length()).append(' ');
        // 附加参数
        Map<String, Object> additionParameter = getAdditionParameter();
        // The intercepted statement's additional bindings are merged in so that its WHERE
        // placeholders, which may refer to them, still resolve.
        if (!additionParameter.isEmpty()) {
            otherParam.putAll(additionParameter);
        }
        // 添加sql和参数
        if (hasSourceParamMapping) {
            // SET placeholders come first and the original WHERE placeholders after them, matching
            // their order in "UPDATE ... SET ... WHERE ...".
            newParamMappingList.addAll(sourceParamMappingList);
        }
        updateSql.append(this.getWhere());
        SqlSource sqlSource = new StaticSqlSource(ms.getConfiguration(), updateSql.toString(), newParamMappingList);
        // Binds the whole original parameter as "_parameter" unless the additional parameters
        // already supplied that key.
        otherParam.putIfAbsent("_parameter", getOriginalParam());
        return new SqlSourceParamVo(sqlSource, getMultipartObjectWrapper(otherParam));
    }

    /**
     * 创建参数包装对象
     *
     * @param otherParam 修改参数信息
     * @return 参数包装对象
     */
    protected MultipartGetterObjectWrapper getMultipartObjectWrapper(Object otherParam) {
        // The wrapper over the new-value map is passed first and the wrapper over the original
        // parameter second.
        ObjectWrapper newWrapper = getMappedStatement().getConfiguration().newMetaObject(otherParam).getObjectWrapper();
        ObjectWrapper originalWrapper = toObjectWrapper(getMappedStatement().getConfiguration(), getOriginalParam());
        return new MultipartGetterObjectWrapper(newWrapper, originalWrapper);
    }

    /**
     * 修改SqlCommandType
     *
     * @param ms   mappedStatement
     * @param type 新的类型
     */
    protected void changeCommentType(MappedStatement ms, SqlCommandType type) {
        try {
            // Changes the MappedStatement object in place, so every later use of that same
            // statement sees the new command type; any reflection failure is rethrown as
            // ReflectionException.
            SQL_COMMAND_TYPE_FIELD.set(ms, type);
        } catch (Exception e) {
            throw new ReflectionException("设置MappedStatement类的" + "SqlCommandType" + "属性失败！", e);
        }
    }

    /**
     * 任意值关于ObjectWrapper的转换
     *
     * @param configuration 配置
     * @param obj           参数
     * @return ObjectWrapper
     */
    private ObjectWrapper toObjectWrapper(Configuration configuration, Object obj) {
        // A MetaObject gives up its own wrapper, an ObjectWrapper is used as is, and any other
        // value, including a Map or bean, is wrapped through the configuration.
        if (obj instanceof MetaObject) {
            return ((MetaObject) obj).getObjectWrapper();
        } else if (obj instanceof ObjectWrapper) {
            return (ObjectWrapper) obj;
        } else {
            return configuration.newMetaObject(obj).getObjectWrapper();
        }
    }

    /**
     * 获取原查询MappedStatement
     *
     * @return 原查询MappedStatement
     */
    protected abstract MappedStatement getMappedStatement();

    /**
     * 获取目标对象的查询语句和对应参数
     *
     * @return 目标对象的查询语句和对应参数
     */
    protected abstract BoundSql getBoundSql();

    /**
     * 获取执行参数对象
     *
     * @return 执行参数对象
     */
    protected abstract Object getOriginalParam();

    /**
     * 获取当前执行器
     *
     * @return 当前执行器
     */
    protected abstract Executor getExecutor();

    /**
     * 获取附加参数
     *
     * @return 附加参数表
     */
    protected Map<String, Object> getAdditionParameter() {
        try {
            // A null map is treated as empty. If reading fails, the error goes to the statement's
            // log and an empty map is returned, so the UPDATE is built without those bindings.
            Map<String, Object> m = (Map<String, Object>) BOUND_SQL_ADDITIONAL_PARAMETERS_FIELD.get(getBoundSql());
            return m == null ? Collections.emptyMap() : m;
        } catch (Exception e) {
            getMappedStatement().getStatementLog().error("DeleteInfo操作时，获取附加参数出错！", e);
            return Collections.emptyMap();
        }
    }

}
