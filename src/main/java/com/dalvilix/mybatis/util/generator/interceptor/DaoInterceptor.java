/*
 * Adds generic DAO super-interfaces to each generated DAO interface, chosen by the table's type
 * and primary key; generated methods pass through unchanged.
 */
package com.dalvilix.mybatis.util.generator.interceptor;

import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.FullyQualifiedJavaType;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Interface;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.java.Method;
import com.dalvilix.mybatis.util.generator.core.conf.Column;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.core.conf.MetaData;
import com.dalvilix.mybatis.util.generator.core.interceptor.JavaDaoInterceptor;

/**
 * 让生成的DAO接口继承通用DAO接口：
 * 有主键的表继承 ITableBasicDAO&lt;实体&gt; 与 IPrimaryDAO&lt;主键类型, 实体&gt;，无主键的表只继承 ITableBasicDAO&lt;实体&gt;，
 * 视图与同义词继承 IViewDao&lt;实体&gt;。
 */
public class DaoInterceptor implements JavaDaoInterceptor {

    @Override
    public Interface createInterface(MetaData table, Interface inter, Configuration configuration) {
        // 与 JavaBeanGenerator 生成的实体类同名同包
        String entity = configuration.getBasePackage() + "." + table.getModuleName() + ".entity.pojo."
                + table.getFormatTableName();

        // The type string is compared ignoring case, and read-only types stop here with a single
        // super-interface.
        if ("VIEW".equalsIgnoreCase(table.getTableType()) || "SYNONYM".equalsIgnoreCase(table.getTableType())) {
            inter.addSuperInterface(new FullyQualifiedJavaType("com.dalvilix.mybatis.dao.IViewDao<" + entity + ">"));
            return inter;
        }

        // For example, base package com.x, module user and formatted name User give
        // com.x.user.entity.pojo.User as the type argument.
        inter.addSuperInterface(new FullyQualifiedJavaType("com.dalvilix.mybatis.dao.ITableBasicDAO<" + entity + ">"));
        // getPrimaryKey returns null for a composite or missing key, so those tables get only
        // ITableBasicDAO.
        Column pk = table.getPrimaryKey();
        if (pk != null) {
            // The key's Java class name becomes the first type argument, and
            // FullyQualifiedJavaType leaves java.lang types such as java.lang.Long out of the
            // imports.
            inter.addSuperInterface(new FullyQualifiedJavaType(
                    "com.dalvilix.mybatis.dao.IPrimaryDAO<" + pk.getJavaType().getName() + ", " + entity + ">"));
        }
        return inter;
    }

    @Override
    public Method createMethod(MetaData table, Interface inter, Method method, Configuration configuration) {
        return method;
    }
}
