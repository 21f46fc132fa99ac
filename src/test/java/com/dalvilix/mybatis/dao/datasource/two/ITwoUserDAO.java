package com.dalvilix.mybatis.dao.datasource.two;

import com.dalvilix.biz.demo.entity.pojo.DemoUser;
import com.dalvilix.mybatis.dao.IPrimaryDAO;
import com.dalvilix.mybatis.dao.ITableBasicDAO;

/**
 * DAO of the extra data source "two".
 */
public interface ITwoUserDAO extends ITableBasicDAO<DemoUser>, IPrimaryDAO<Long, DemoUser> {
}
