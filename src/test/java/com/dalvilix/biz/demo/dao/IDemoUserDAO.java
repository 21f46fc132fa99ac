/*
 * Demo DAO that combines whole-table operations with Long primary-key operations on DemoUser.
 */
package com.dalvilix.biz.demo.dao;

import com.dalvilix.biz.demo.entity.pojo.DemoUser;
import com.dalvilix.mybatis.dao.IPrimaryDAO;
import com.dalvilix.mybatis.dao.ITableBasicDAO;

public interface IDemoUserDAO extends ITableBasicDAO<DemoUser>, IPrimaryDAO<Long, DemoUser> {
}
