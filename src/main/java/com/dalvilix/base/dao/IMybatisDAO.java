package com.dalvilix.base.dao;

import java.io.Serializable;

/**
 * Mybatis DAO 标记接口，其子接口的方法调用由 MybatisDaoAop 拦截。
 */
public interface IMybatisDAO<T extends Serializable>
{

}
