/*
 * Gives a DeleteHandle lazy access to one intercepted DELETE. The constructor splits the bound SQL
 * into a table part and a where part. getDeleteInfo reuses both, with the same parameter mappings,
 * to select the rows about to be deleted and caches them, and getDeleteBean maps those rows onto
 * beans. updateColumn runs an UPDATE through the same invocation on a copied statement, while
 * proceed runs the DELETE with its original statement and parameter.
 */
package com.dalvilix.base.dao.mybatis.plugins;

import com.dalvilix.util.GUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.builder.StaticSqlSource;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.ReflectionException;
import org.apache.ibatis.session.RowBounds;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

/**
 * 此类是延迟加载DeleteInfo的实现类
 */
public class LazyLoadingDeleteInfo extends AbstractDeleteInfo {
   /**
    * where语句识别正则
    */
   protected final static Pattern WHERE_PATTERN = Pattern.compile("\\s+where\\s+", Pattern.CASE_INSENSITIVE);
   
   /**
    * delete from表名语句识别正则
    */
   protected final static Pattern DELETE_FROM_PATTERN = Pattern.compile("^delete\\s+from", Pattern.CASE_INSENSITIVE);
   
   /**
    * 删除语句中从where开始的部分，没有where时为空字符串
    */
   private final String whereSql;
   
   /**
    * 删除语句中delete from与where之间的表名部分
    */
   private final String tableName;
   
   /**
    * 绑定的完整删除sql
    */
   private BoundSql boundSql;
   
   /**
    * 原始的调用对象
    */
   private Invocation invocation;
   
   /**
    * 原始的ms
    */
   private MappedStatement ms;
   
   /**
    * 原始的参数
    */
   private Object parameterObject;
   
   /**
    * 懒加载缓存
    */
   private List<Map<String,Object>> result;
   
   /**
    * 懒加载缓存
    */
   private List<?> resultBean;
   
   /**
    * resultBean的bean类型
    */
   private Class<?> resultBeanClass;
   
   /**
    * Executor对象
    */
   private Executor executor;
   
   public LazyLoadingDeleteInfo(Invocation invocation) {
      this.invocation = invocation;
      executor = (Executor)invocation.getTarget();
   
      //获取语句
      ms = (MappedStatement)invocation.getArgs()[0];
      parameterObject = invocation.getArgs()[1];
      // Binding with the original parameter gives the final SQL text with its ? placeholders and
      // the parameter mappings that the SELECT reuses.
      boundSql = ms.getBoundSql(parameterObject);
      String sql = boundSql.getSql();
      sql = sql.trim();
   
      //删除语句转换
      Matcher matcher = DELETE_FROM_PATTERN.matcher(sql);
      // After trimming, the statement must begin with delete from in any letter case; forms such
      // as DELETE t FROM, or a leading SQL comment, fall to the exception below.
      if (matcher.find()) {
         int deleteFromEnd = matcher.end();
         //提取删除语句中的where部分
         matcher = WHERE_PATTERN.matcher(sql);
         int whereStart;
         if (matcher.find()) {
            whereStart = matcher.start();
            whereSql = sql.substring(whereStart);
         } else {
            // With no where, the table part runs to the end of the SQL, and the later SELECT reads
            // every row of the table.
            whereStart = sql.length();
            whereSql = "";
         }
         
         // Example: DELETE FROM user WHERE id = ? gives deleteFromEnd 11 and whereStart 16, so
         // tableName is ' user' with its leading space and whereSql is ' WHERE id = ?'.
         tableName = sql.substring(deleteFromEnd, whereStart);
      } else {
         throw new UnsupportedOperationException("不是一个有效的delete语句：\n" + sql + '\n');
      }
   }
   
   @Override
   public List<Map<String, Object>> getDeleteInfo() throws SQLException {
      if (result == null) {
         // For that example this builds SELECT * FROM  user  WHERE id = ?, whose placeholders line
         // up with the DELETE's parameter mappings.
         String sql = "SELECT * FROM " + tableName + " " + whereSql;
         MappedStatement selectMs = super.getSelectMappedStatement(ms, new StaticSqlSource(ms.getConfiguration(), sql,
                                                                                           getBoundSql().getParameterMappings()));
         Object param = parameterObject;
         Map<String,Object> additionalParameter = getAdditionParameter();
         // When getAdditionParameter returns entries, the parameter is wrapped by
         // getMultipartObjectWrapper; otherwise the original parameter object is passed as is.
         if (!additionalParameter.isEmpty()) {
            param = super.getMultipartObjectWrapper(additionalParameter);
         }
         // Runs on the intercepted executor with a null result handler, so the rows come back as a
         // list; once cached, later calls make no query.
         result = executor.<Map<String,Object>>query(selectMs, param, RowBounds.DEFAULT, null);
         return result;
      }
      return result;
   }
   
   @Override
   public <T> List<T> getDeleteBean(Class<T> beanClass) throws SQLException {
      Assert.notNull(beanClass, "bean的类型不能为null");
      // Cached for the class of the last call; another class converts the rows again.
      if (resultBean == null || resultBeanClass != beanClass) {
         List<Map<String, Object>> info = getDeleteInfo();
         List<T> beans = new ArrayList<>(info.size());
         try {
            for (Map<String, Object> map : info) {
               // Each bean class needs an accessible no-argument constructor; any failure here,
               // including one from a setter, is rethrown as ReflectionException.
               T obj = beanClass.newInstance();
               MetaObject meta = ms.getConfiguration().newMetaObject(obj);
               for (Map.Entry<String, Object> entry : map.entrySet()) {
                  String fieldName = GUtils.toCamelCase(entry.getKey());
                  // Columns whose converted name has no setter on the bean are skipped.
                  if (meta.hasSetter(fieldName)) {
                     meta.setValue(fieldName, entry.getValue());
                  }
               }
               beans.add(obj);
            }
         } catch (Exception e) {
            throw new ReflectionException(e);
         }
         resultBean = beans;
         resultBeanClass = beanClass;
         return beans;
      }
      // Unchecked cast: resultBeanClass equals beanClass here, so the cached list holds that type.
      return (List<T>)resultBean;
   }
   
   @Override
   public int updateColumn(@Nullable Map<String, Object> editParam) throws InvocationTargetException, IllegalAccessException {
      //没有需要修改的数据时不做任何操作
      if (editParam == null || editParam.size() == 0) {
         // Null or empty input returns 0 without touching the database.
         return 0;
      }
      SqlSourceParamVo sqlSourceParam = super.createUpdateSqlSource(editParam);
      
      //重新设置sqlSource
      // The shared MappedStatement stays as it is: the UPDATE runs on a copy of it, and the
      // finally below restores the statement and parameter even when the update fails.
      invocation.getArgs()[0] = new MappedStatement.Builder(ms.getConfiguration(), ms.getId(), sqlSourceParam.getSqlSource(), SqlCommandType.UPDATE)
            .resource(ms.getResource()).statementType(ms.getStatementType()).timeout(ms.getTimeout())
            .parameterMap(ms.getParameterMap()).cache(ms.getCache()).flushCacheRequired(ms.isFlushCacheRequired())
            .databaseId(ms.getDatabaseId()).lang(ms.getLang()).build();
      
      //修改parameter参数
      invocation.getArgs()[1] = sqlSourceParam.getParam();
      int updated;
      try {
         //invocation执行
         updated = (Integer) invocation.proceed();
      } finally {
         //还原
         invocation.getArgs()[0] = ms;
         invocation.getArgs()[1] = parameterObject;
      }
      return updated;
   }
   
   /**
    * 返回删除语句的where语句
    *
    * @return 如果没有包含where语句的话，返回空字符串""
    */
   @Override
   public String getWhere() {
      return whereSql;
   }
   
   /**
    * 返回删除语句的表名
    */
   @Override
   public String getTableName() {
      // Returned as cut from the SQL, so it keeps surrounding whitespace, as in ' user'.
      return tableName;
   }
   
   @Override
   protected BoundSql getBoundSql() {
      return boundSql;
   }
   
   @Override
   public int proceed() throws InvocationTargetException, IllegalAccessException {
      //重新修改参数值
      Object[] args = invocation.getArgs();
      // Putting the original statement and parameter back makes the DELETE run as written even if
      // the arguments were changed for an update.
      args[0] = ms;
      args[1] = parameterObject;
      return (Integer)invocation.proceed();
   }
   
   @Override
   protected MappedStatement getMappedStatement() {
      // The original DELETE statement, also during updateColumn, since the copy lives only in the
      // invocation's arguments.
      return ms;
   }
   
   @Override
   protected Object getOriginalParam() {
      return parameterObject;
   }
   
   @Override
   protected Executor getExecutor() {
      return executor;
   }
}
