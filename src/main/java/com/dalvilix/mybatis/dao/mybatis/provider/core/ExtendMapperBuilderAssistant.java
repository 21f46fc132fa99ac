/*
 * Hooks into MapperBuilderAssistant's statement registration to turn on JDBC generated-key
 * retrieval for qualifying insert statements of IMybatisDAO mappers. Before delegating,
 * addMappedStatement checks the command type, that no keyProperty is set and that there is a
 * parameter type, and then reads the DAO's resolved entity info. isAuthincrement decides the case
 * from annotations on the key field or on its getter.
 */
package com.dalvilix.mybatis.dao.mybatis.provider.core;

import com.dalvilix.mybatis.dao.IMybatisDAO;
import com.dalvilix.mybatis.dao.mybatis.provider.MybatisDaoInfo;
import com.dalvilix.mybatis.dao.mybatis.provider.ProviderUtils;
import com.dalvilix.mybatis.entity.pojo.Authincrement;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;

import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.apache.ibatis.executor.keygen.Jdbc3KeyGenerator;
import org.apache.ibatis.executor.keygen.KeyGenerator;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultSetType;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.mapping.StatementType;
import org.apache.ibatis.scripting.LanguageDriver;
import org.apache.ibatis.session.Configuration;
import org.springframework.beans.BeanUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 为DAO接口中以单个实体为参数、且没有指定keyProperty的insert语句，按实体的@Id与@Authincrement设置keyProperty、keyColumn与自增主键回填
 */
public class ExtendMapperBuilderAssistant extends MapperBuilderAssistant {

    /**
     * The mapper interface being built; statements are changed only when it is an IMybatisDAO.
     */
    private final Class<?> type;

    public ExtendMapperBuilderAssistant(Configuration configuration, String resource, Class<?> type) {
        super(configuration, resource);
        this.type = type;
    }

    @Override
    public MappedStatement addMappedStatement(String id, SqlSource sqlSource, StatementType statementType,
            SqlCommandType sqlCommandType, Integer fetchSize, Integer timeout, String parameterMap,
            Class<?> parameterType, String resultMap, Class<?> resultType, ResultSetType resultSetType,
            boolean flushCache, boolean useCache, boolean resultOrdered, KeyGenerator keyGenerator,
            String keyProperty, String keyColumn, String databaseId, LanguageDriver lang, String resultSets) {

        // An explicit keyProperty always wins; non-insert statements and statements without a
        // parameter type pass through unchanged.
        if (sqlCommandType == SqlCommandType.INSERT && keyProperty == null && parameterType != null
                && IMybatisDAO.class.isAssignableFrom(type)) {
            MybatisDaoInfo info = ProviderUtils.getMybatisDaoInfo(type);
            String pkFieldName = info.getPojoInfo().getPkFieldName();
            // Example: with entity User, a parameter type of User or Object qualifies, but List
            // does not, so list-parameter inserts keep their settings.
            if (pkFieldName != null && parameterType.isAssignableFrom(info.getPojoType()) && isAuthincrement(info.getPojoType(), pkFieldName)) {
                // After the insert, Jdbc3KeyGenerator writes the generated key into keyProperty on
                // the parameter; TableServiceImpl.save reads it back from there.
                keyGenerator = Jdbc3KeyGenerator.INSTANCE;
                keyProperty = pkFieldName;
                keyColumn = info.getPojoInfo().getPkColumnName();
            }
        }
        return super.addMappedStatement(id, sqlSource, statementType, sqlCommandType, fetchSize, timeout, parameterMap,
                parameterType, resultMap, resultType, resultSetType, flushCache, useCache, resultOrdered, keyGenerator,
                keyProperty, keyColumn, databaseId, lang, resultSets);
    }

    /**
     * 主键的属性或其getter是否声明了@Authincrement
     */
    private static boolean isAuthincrement(Class<?> pojoType, String pkFieldName) {
        // findField also searches superclasses; the annotation on the field is checked first, and
        // the getter only after that.
        Field f = ReflectionUtils.findField(pojoType, pkFieldName);
        if (f != null && f.isAnnotationPresent(Authincrement.class)) {
            return true;
        }
        PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(pojoType, pkFieldName);
        return pd != null && pd.getReadMethod() != null && pd.getReadMethod().isAnnotationPresent(Authincrement.class);
    }
}
