package com.dalvilix.base.dao.mybatis.plugins;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.lang.Nullable;

/**
 * mybatis 的某次 delete 操作的信息
 */
public interface DeleteInfo {
   
   /**
    * 获取即将被删除的数据中所有字段的信息
    */
   List<Map<String, Object>> getDeleteInfo() throws SQLException;
   
   /**
    * 获取即将被删除的数据转换为对象类型。
    * 无论delete语句如何编写，都会查询出被删除数据的全部列。
    */
   <T> List<T> getDeleteBean(Class<T> beanClass) throws SQLException;
   
   /**
    * 此方法可以修改逻辑删除的数据
    *
    * @param editParam 需要修改的数据，如果为null或为空，那么等同于不修改
    */
   int updateColumn(@Nullable Map<String, Object> editParam) throws InvocationTargetException, IllegalAccessException;
   
   /**
    * 返回删除语句的where语句
    *
    * @return 如果没有包含where语句的话，返回空字符串""
    */
   String getWhere();
   
   /**
    * 返回删除语句的表名
    */
   String getTableName();
   
   /**
    * 代理原本的删除代码执行数据库操作
    */
   int proceed() throws InvocationTargetException, IllegalAccessException;
}
