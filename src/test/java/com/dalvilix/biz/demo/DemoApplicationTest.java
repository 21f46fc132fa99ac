/*
 * Smoke test of the demo application: a user saved through the DAO bean gets a generated id and
 * reads back with the same name and age.
 */
package com.dalvilix.biz.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dalvilix.biz.demo.dao.IDemoUserDAO;
import com.dalvilix.biz.demo.entity.pojo.DemoUser;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class DemoApplicationTest {

    @Autowired
    private IDemoUserDAO dao;

    @Test
    void savesThenFindsByIdThroughTheDaoBean() {
        DemoUser user = new DemoUser();
        user.setUserName("alice");
        user.setAge(30);
        // save returns the number of rows written, 1 here.
        assertEquals(1, dao.save(user));
        assertNotNull(user.getId());

        DemoUser found = dao.findById(user.getId());
        assertEquals("alice", found.getUserName());
        assertEquals(30, found.getAge());
    }
}
