/*
 * Turns MyBatis DELETE statements into calls on a DeleteHandle, so a delete can become a logical
 * delete. It wraps each Executor and sees every update call. For a DELETE it takes the handle and
 * the on/off flag from the calling thread's settings, falling back to the injected default handle
 * and the configured flag. When both allow it, the statement is wrapped in a LazyLoadingDeleteInfo
 * and the handle's return value replaces the real delete; each intercepted call clears the thread
 * settings when it ends.
 */
package com.dalvilix.base.dao.mybatis.plugins;

import java.lang.reflect.Method;
import java.util.Properties;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.lang.Nullable;

/**
 * 此类是 DeleteHelper 逻辑删除的Mybatis插件，可以将删除操作改为逻辑删除
 */
@ConfigurationProperties(prefix = "dalvilix.mybatis.deletehelper")
@Intercepts(
        @Signature(type = Executor.class, method = "update", args = { MappedStatement.class, Object.class })
)
public class DeleteHelper implements Interceptor, InitializingBean {
   private static final Logger logger = LoggerFactory.getLogger(DeleteHelper.class);
   
   // Set once in afterPropertiesSet and null until then, so the static setters may only be called
   // after this bean has been initialized.
   private static DeleteHelper instance;
   
   /**
    * 默认的拦截器
    */
   @Autowired(required = false)
   @Nullable
   private DeleteHandle defaultDeleteHandle;
   
   /**
    * 默认是否拦截
    */
   private boolean doInterceptor = false;
   
   /**
    * 当前线程环境参数信息类
    */
   private static class ThreadHandleInfo {
      /**
       * Null means the thread made no choice, and isInterceptor then uses the configured
       * doInterceptor flag.
       */
      Boolean doInterceptor;
      
      DeleteHandle deleteHandle;
   }
   
   // Cleared after every Executor update call, delete or not, so a thread setting lasts only for
   // the next statement run through the executor on that thread.
   private ThreadLocal<ThreadHandleInfo> threadHandleInfo = new ThreadLocal<>();
   
   // Creates the entry on first use, so one setter can fill its field without clearing the other.
   private ThreadHandleInfo getLocalThreadHandleInfo() {
      ThreadHandleInfo info = threadHandleInfo.get();
      if (info == null) {
         info = new ThreadHandleInfo();
         threadHandleInfo.set(info);
      }
      return info;
   }
   
   private void removeLocalThreadHandleInfo() {
      threadHandleInfo.remove();
   }
   
   /**
    * 设置当前线程环境是否拦截，与删除拦截器
    */
   public static void setInterceptor(boolean isInterceptor, DeleteHandle deleteHandle) {
      ThreadHandleInfo info = instance.getLocalThreadHandleInfo();
      info.doInterceptor = isInterceptor;
      info.deleteHandle = deleteHandle;
   }
   
   /**
    * 设置当前线程环境是否拦截
    */
   public static void setInterceptor(boolean isInterceptor) {
      ThreadHandleInfo info = instance.getLocalThreadHandleInfo();
      info.doInterceptor = isInterceptor;
   }
   
   /**
    * 设置当前线程环境删除拦截器
    */
   public static void setDeleteHandle(DeleteHandle deleteHandle) {
      ThreadHandleInfo info = instance.getLocalThreadHandleInfo();
      info.deleteHandle = deleteHandle;
   }
   
   /**
    * 判断此次删除是否拦截
    */
   private boolean isInterceptor() {
      ThreadHandleInfo info = getLocalThreadHandleInfo();
      // Example: configured flag false and setInterceptor(true) on this thread gives true for the
      // next call; with no thread choice it gives false.
      return info.doInterceptor == null ? doInterceptor : info.doInterceptor;
   }
   
   /**
    * 获取当前环境的删除拦截器
    */
   @Nullable
   private DeleteHandle getDeleteHandle() {
      ThreadHandleInfo info = getLocalThreadHandleInfo();
      // A thread handle wins over the default bean; when both are null the delete runs unchanged.
      return info.deleteHandle == null ? defaultDeleteHandle : info.deleteHandle;
   }
   
   @Override
   public Object intercept(Invocation invocation) throws Throwable {
      try {
         MappedStatement ms = (MappedStatement)invocation.getArgs()[0];
         
         //判断sql的类型，将delete语句转换为逻辑删除，其他类型本插件不拦截
         String type = ms.getSqlCommandType().name();
   
         if ("DELETE".equals(type)) {
            DeleteHandle deleteHandle = this.getDeleteHandle();
            // 如果删除拦截器为null或是此次操作不拦截，那么正常删除放行
            if (deleteHandle != null && this.isInterceptor()) {
               // The constructor parses the SQL at once and throws UnsupportedOperationException
               // when it does not start with delete from; the finally below still clears the
               // thread settings.
               DeleteInfo deleteInfo = new LazyLoadingDeleteInfo(invocation);
               if (logger.isInfoEnabled()) {
                  Method m = invocation.getMethod();
                  String name = m.getDeclaringClass().getName() + '#' + m.getName();
                  logger.info("本次删除操作被拦截修改为逻辑删除！删除表：{},执行方法：{}，删除拦截器：{}",
                              deleteInfo.getTableName(), name, deleteInfo.getClass().getName());
               }
               // The handle's return value goes back to MyBatis as the update count; the original
               // DELETE is not run here, and the handle can run it through DeleteInfo.proceed.
               return deleteHandle.interceptor(deleteInfo);
            }
         }
         return invocation.proceed();
      } finally {
         this.removeLocalThreadHandleInfo();
      }
   }
   
   @Override
   public Object plugin(Object target) {
      // MyBatis offers executors, statement, parameter and result handlers to plugins; only
      // executors are wrapped, matching the single Signature.
      if (target instanceof Executor) {
         return Plugin.wrap(target, this);
      }
      return target;
   }
   
   @Deprecated
   @Override
   public void setProperties(Properties properties) {
   
   }
   
   public void setDoInterceptor(boolean doInterceptor) {
      this.doInterceptor = doInterceptor;
   }
   
   public boolean isDoInterceptor() {
      return doInterceptor;
   }
   
   @Override
   public void afterPropertiesSet() throws Exception {
      // A second initialized DeleteHelper fails startup instead of replacing the static instance.
      if (instance != null) {
         throw new BeanInitializationException("DeleteHelper应当是单例的，但是却被创建了两次");
      }
      logger.info("====> 已启用 DeleteHelper 逻辑删除mybatis插件，使用本类可以实现任意删除操作转逻辑删除！");
      instance = this;
   }
}
