/*
 * Around advice for every method of any IMybatisDAO subtype: it lets the call run, then clears the
 * one-shot routing key.
 */
package com.dalvilix.mybatis.dao.datasource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * 多数据源切面：DAO方法执行结束后，清除为本次调用设置、但没有被取用的一次性数据源key
 * （例如事务中连接已绑定，不会再从RoutingDataSource获取连接），避免它影响之后的数据库操作。
 * 始终使用的key（alwaysSetDataSource）不受影响。
 */
@Aspect
public class MultipartDataSourceAspect {

    @Around("execution(* com.dalvilix.mybatis.dao.IMybatisDAO+.*(..))")
    public Object around(ProceedingJoinPoint point) throws Throwable {
        try {
            return point.proceed();
        } finally {
            // Runs both on normal return and when the call throws.
            RoutingDataSource.clearOneShotKey();
        }
    }
}
