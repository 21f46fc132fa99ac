package com.dalvilix.mybatis.dao.datasource.one;

import com.dalvilix.biz.demo.entity.pojo.DemoUser;
import com.dalvilix.mybatis.dao.IPrimaryDAO;
import com.dalvilix.mybatis.dao.ITableBasicDAO;

/**
 * DAO of the extra data source "one"; countRows comes from its mapper XML.
 */
public interface IOneUserDAO extends ITableBasicDAO<DemoUser>, IPrimaryDAO<Long, DemoUser> {

    int countRows();
}
