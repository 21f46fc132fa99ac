/*
 * Intercepts MyBatis Executor.update calls. When a delete statement runs with interception
 * switched on and a DeleteHandle available, the delete is handed to that handle as a
 * LazyLoadingDeleteInfo instead of being executed. The switch and the handle are read first from
 * per-thread state and fall back to the constructor defaults. The static methods reach that
 * per-thread state through the one instance the constructor records, so a DeleteHelper must be
 * constructed before any of them is called. The doDelete wrappers switch interception on for the
 * thread, run the callback and clear the state in finally; setInterceptor and setDeleteHandle
 * leave state that the next update of any kind removes.
 */
package com.dalvilix.mybatis.dao.mybatis.plugins;

import java.lang.reflect.Method;
import java.util.Properties;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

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
import org.springframework.lang.Nullable;

/**
 * 配合{@link DeleteHandle 删除拦截器}使用，将服务器中的删除语句在执行前变为修改语句！
 */
@Intercepts({
		@Signature(type = Executor.class, method = "update", args = { MappedStatement.class, Object.class })})
public class DeleteHelper implements Interceptor {
	private static final Logger logger = LoggerFactory.getLogger(DeleteHelper.class);

	// Set once by the constructor; every static method below dereferences it.
	private static DeleteHelper instance;

	/**
	 * 默认的拦截开关
	 */
	private final boolean doInterceptor;

	/**
	 * 默认的删除拦截器
	 */
	@Nullable
	private DeleteHandle defaultDeleteHandle;

	// Throws if another DeleteHelper was already constructed in this class, because the static
	// methods can only work through a single instance.
	public DeleteHelper(boolean doInterceptor, @Nullable DeleteHandle defaultDeleteHandle) {
		this.doInterceptor = doInterceptor;
		this.defaultDeleteHandle = defaultDeleteHandle;

		if (instance != null) {
			throw new BeanInitializationException("DeleteHelper应当是单例的，但是却被创建了两次");
		} else {
			logger.info("====> 已启用 DeleteHelper 逻辑删除mybatis插件，使用本类可以实现任意删除操作转逻辑删除！");
			instance = this;
		}
	}

	// Per-thread overrides. A null doInterceptor or deleteHandle in the entry means the
	// constructor default applies.
	private ThreadLocal<ThreadHandleInfo> threadHandleInfo = new ThreadLocal<>();

	/**
	 * 线程变量
	 */
	private static class ThreadHandleInfo {
		/**
		 * 请求是否拦截
		 */
		Boolean doInterceptor;

		/**
		 * 用于处理删除操作的处理器
		 */
		DeleteHandle deleteHandle;

		/**
		 * 整个链接都执行
		 */
		boolean always = false;
	}

	// Creates and stores an empty entry when the thread has none, so callers always get an object.
	// Merely reading the state in intercept therefore creates an entry, which intercept's finally
	// removes again.
	private ThreadHandleInfo getLocalThreadHandleInfo() {
		ThreadHandleInfo info = threadHandleInfo.get();
		if (info == null) {
			info = new ThreadHandleInfo();
			threadHandleInfo.set(info);
		}
		return info;
	}

	// Keeps entries that startInterceptor marked always. Entries made only by setInterceptor or
	// setDeleteHandle therefore last for just one intercepted update.
	private void removeLocalThreadHandleInfo() {
		ThreadHandleInfo t = threadHandleInfo.get();
		if (t != null && !t.always) {
			threadHandleInfo.remove();
		}
	}

	/**
	 * 开始拦截
	 */
	public static void startInterceptor(DeleteHandle deleteHandle) {
		ThreadHandleInfo info = instance.getLocalThreadHandleInfo();
		info.doInterceptor = Boolean.TRUE;
		info.deleteHandle = deleteHandle;
		// always keeps this state across every update until stopInterceptor, so one callback can
		// run several deletes.
		info.always = true;
	}

	/**
	 * 开始拦截
	 */
	public static void startInterceptor() {
		// Leaves any handle set earlier on this thread in place; without one, getDeleteHandle
		// falls back to the default handle.
		ThreadHandleInfo info = instance.getLocalThreadHandleInfo();
		info.doInterceptor = Boolean.TRUE;
		info.always = true;
	}

	/**
	 * 停止拦截
	 */
	public static void stopInterceptor() {
		// Removes the entry whatever always says. State is not stacked, so a nested doDelete
		// clears the outer call's settings when it returns.
		instance.threadHandleInfo.remove();
	}

	/**
	 * 执行删除操作
	 */
	public static <T> void doDelete(Consumer<T> consumer, T t) {
		// finally clears the thread state even when the callback throws, so later work on the same
		// thread is not intercepted.
		try {
			startInterceptor();
			consumer.accept(t);
		} finally {
			stopInterceptor();
		}
	}

	/**
	 * 执行删除操作
	 */
	public static <T, R> R doDelete(Function<T, R> function, T t) {
		try {
			startInterceptor();
			return function.apply(t);
		} finally {
			stopInterceptor();
		}
	}

	/**
	 * 执行删除操作
	 */
	public static <T, U, R> R doDelete(BiFunction<T, U, R> function, T t, U u) {
		try {
			startInterceptor();
			return function.apply(t, u);
		} finally {
			stopInterceptor();
		}
	}

	/**
	 * 执行删除操作
	 */
	public static <T> void doDelete(DeleteHandle deleteHandle, Consumer<T> consumer, T t) {
		try {
			startInterceptor(deleteHandle);
			consumer.accept(t);
		} finally {
			stopInterceptor();
		}
	}

	/**
	 * 执行删除操作
	 */
	public static <T, R> R doDelete(DeleteHandle deleteHandle, Function<T, R> function, T t) {
		try {
			startInterceptor(deleteHandle);
			return function.apply(t);
		} finally {
			stopInterceptor();
		}
	}

	/**
	 * 执行删除操作
	 */
	public static <T, U, R> R doDelete(DeleteHandle deleteHandle, BiFunction<T, U, R> function, T t, U u) {
		try {
			startInterceptor(deleteHandle);
			return function.apply(t, u);
		} finally {
			stopInterceptor();
		}
	}

	/**
	 * 执行删除操作
	 */
	public static <R> R doDelete(DeleteHandle deleteHandle, Supplier<R> supplier) {
		try {
			startInterceptor(deleteHandle);
			return supplier.get();
		} finally {
			stopInterceptor();
		}
	}

	/**
	 * 两个都设置
	 *
	 * @param isInterceptor 是否执行拦截！
	 * @param deleteHandle 拦截后删除逻辑的处理！
	 */
	public static void setInterceptor(boolean isInterceptor, DeleteHandle deleteHandle) {
		ThreadHandleInfo info = instance.getLocalThreadHandleInfo();
		// always is not set here, so both values are dropped after the next update that passes
		// through intercept.
		info.doInterceptor = isInterceptor;
		info.deleteHandle = deleteHandle;
	}

	/**
	 * 设置拦截开关
	 */
	public static void setInterceptor(boolean isInterceptor) {
		ThreadHandleInfo info = instance.getLocalThreadHandleInfo();
		info.doInterceptor = isInterceptor;
	}

	/**
	 * 设置删除的具体逻辑
	 */
	public static void setDeleteHandle(DeleteHandle deleteHandle) {
		ThreadHandleInfo info = instance.getLocalThreadHandleInfo();
		info.deleteHandle = deleteHandle;
	}

	/**
	 * 是否执行拦截
	 */
	private boolean isInterceptor() {
		ThreadHandleInfo info = getLocalThreadHandleInfo();
		// A thread value wins whenever it is set, even false. Example: default true with
		// setInterceptor(false) gives false for the next update.
		return info.doInterceptor == null ? doInterceptor : info.doInterceptor;
	}

	/**
	 * 删除逻辑处理器
	 */
	@Nullable
	private DeleteHandle getDeleteHandle() {
		ThreadHandleInfo info = getLocalThreadHandleInfo();
		return info.deleteHandle == null ? defaultDeleteHandle : info.deleteHandle;
	}


	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		try {
			// Per the @Signature, args[0] is the MappedStatement and args[1] the parameter object.
			MappedStatement ms = (MappedStatement) invocation.getArgs()[0];
			String type = ms.getSqlCommandType().name();

			// Only DELETE is rewritten. INSERT and UPDATE go straight through, but still clear
			// non-always thread state in finally.
			if ("DELETE".equals(type)) {
				DeleteHandle deleteHandle = getDeleteHandle();
				if (deleteHandle != null && isInterceptor()) {
					// Built before logging because the log line needs the table name parsed from
					// the delete SQL. The constructor throws UnsupportedOperationException for SQL
					// that does not start with delete from.
					DeleteInfo deleteInfo = new LazyLoadingDeleteInfo(invocation);
					if (logger.isInfoEnabled()) {
						Method m = invocation.getMethod();
						String name = m.getDeclaringClass().getName() + "#" + m.getName();
						logger.info("本次删除操作被拦截修改为逻辑删除！删除表：{},执行方法：{}，删除拦截器：{}",
								deleteInfo.getTableName(), name, deleteInfo.getClass().getName());
					}
					// The handle decides what runs, for example updateColumn or proceed on the
					// DeleteInfo; the original delete is not executed here.
					return deleteHandle.interceptor(deleteInfo);
				} else {
					if (logger.isWarnEnabled()) {
						logger.warn("缺少DeleteHandle，无法执行逻辑删除拦截！");
					}
					// Also reached when a handle exists but interception is switched off; the
					// delete then runs unchanged.
					return invocation.proceed();
				}
			} else {
				return invocation.proceed();
			}
		} finally {
			removeLocalThreadHandleInfo();
		}

	}


	@Override
	public Object plugin(Object target) {
		// 只拦截Executor
		if (target instanceof Executor) {
			return Plugin.wrap(target, this);
		} else {
			return target;
		}
	}

	// Reads no configuration; settings come only from the constructor.
	@Override
	@Deprecated
	public void setProperties(Properties properties) { }
}
