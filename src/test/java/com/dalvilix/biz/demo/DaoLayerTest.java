/*
 * Exercises the generic DAO and service layer against the demo_user table: writes, typed reads,
 * primary-key operations, the service wrapper, and entities that cannot be mapped. The test
 * configuration adds two interceptors. One fills createTime on save and age on update. The other
 * copies MybatisDaoAop's per-call context into static fields while a save runs, which tableWrites
 * then checks. Every test starts from an empty table because clear deletes all rows first. Counts
 * are therefore exact within a test, while auto-increment ids keep rising across tests.
 */
package com.dalvilix.biz.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvilix.biz.demo.dao.IDemoUserDAO;
import com.dalvilix.biz.demo.entity.pojo.DemoUser;
import com.dalvilix.mybatis.dao.AutoSetFieldDaoInterceptor;
import com.dalvilix.mybatis.dao.DaoSaveInterceptor;
import com.dalvilix.mybatis.dao.IPrimaryDAO;
import com.dalvilix.mybatis.dao.ITableBasicDAO;
import com.dalvilix.mybatis.dao.MybatisDaoAop;
import com.dalvilix.mybatis.dao.mybatis.provider.PojoAnalysisException;
import com.dalvilix.mybatis.dao.mybatis.provider.per.PrimaryKeyNotFoundException;
import com.dalvilix.mybatis.service.impl.ServiceImpl;
import com.dalvilix.sqlparam.BeanSqlParam;
import com.dalvilix.sqlparam.Param;
import com.dalvilix.sqlparam.SqlParam;
import com.github.pagehelper.Page;
import com.github.pagehelper.page.PageMethod;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Table;

import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.core.NestedRuntimeException;

import lombok.Data;

@SpringBootTest
class DaoLayerTest {

    /**
     * These static fields are written by daoCallRecorder during a save and read afterwards by
     * tableWrites; they keep the values of the last intercepted save.
     */
    static Method daoMethod;
    static Class<?> daoClass;
    static Object localParam;

    @TestConfiguration
    static class Config {
        @Bean
        AutoSetFieldDaoInterceptor autoSetCreateTime() {
            // Each save gets a new Date in createTime; each update gets 99 in age, which
            // tableWrites and primaryKeyDao read back.
            return AutoSetFieldDaoInterceptor.custom().autoSetWhenSave("createTime", Date.class, () -> new Date())
                    .autoSetWhenUpdate("age", Integer.class, 99, false).build();
        }

        /** Records what MybatisDaoAop answers while a DAO save runs. */
        @Bean
        DaoSaveInterceptor daoCallRecorder() {
            return new DaoSaveInterceptor() {
                @Override
                public void interceptSave(Class<?> pojoType, Object obj) {
                    // Stores a value and reads it back in the same running DAO call, so localParam
                    // shows the value is visible while the call lasts.
                    MybatisDaoAop.setLocalParam("k", "v");
                    localParam = MybatisDaoAop.getLocalParam("k");
                    daoMethod = MybatisDaoAop.getDaoMethod();
                    daoClass = MybatisDaoAop.getDaoClass();
                }

                @Override
                public boolean canInterceptSave(Class<?> pojoType) {
                    // Claims the save only while MybatisDaoAop reports a DAO call in progress.
                    return MybatisDaoAop.isInDao();
                }
            };
        }

        @Bean
        DemoUserService demoUserService() {
            return new DemoUserService();
        }
    }

    /**
     * A service over the demo DAO with Long keys, declared as a bean in Config.
     */
    static class DemoUserService extends ServiceImpl<IDemoUserDAO, Long, DemoUser> {
    }

    /**
     * Projection target for typed reads; age is Long here while DemoUser holds Integer, so the
     * reads convert the value, e.g. 2 becomes 2L.
     */
    @Data
    public static class NameAndAge {
        private String userName;
        private Long age;
    }

    @Autowired
    private IDemoUserDAO dao;

    @Autowired
    private DemoUserService service;

    @BeforeEach
    void clear() {
        // A null condition deletes every row, so each test starts with an empty table.
        dao.delete(null);
    }

    private static DemoUser user(String name, Integer age) {
        DemoUser u = new DemoUser();
        u.setUserName(name);
        u.setAge(age);
        return u;
    }

    /**
     * Builds a one-condition SqlParam, e.g. ("age", ">", 1) for age above 1.
     */
    private static SqlParam where(String column, String op, Object value) {
        return new SqlParam().and(Param.and().where(column, op, value));
    }

    @Test
    void tableWrites() {
        // a has no createTime and no age set, so a non-null createTime after the save can only
        // come from the interceptor.
        DemoUser a = user("a", null);
        dao.save(a);
        assertNotNull(a.getId());
        assertNotNull(dao.findById(a.getId()).getCreateTime(), "auto-filled on save");
        assertEquals(IDemoUserDAO.class, daoClass);
        assertEquals("save", daoMethod.getName());
        assertEquals("v", localParam);
        // Once save has returned, the DAO context no longer reports a call in progress.
        assertFalse(MybatisDaoAop.isInDao());

        dao.saveAllColumn(user("b", 2));
        // Each batch call gets three entries, one of them null; the sum of 4 means two rows each,
        // with the nulls skipped. With a and b already saved, that makes 6.
        assertEquals(4, dao.saveBatch(Arrays.asList(user("c", 3), null, user("d", null))) + dao.saveBatchAllColumn(Arrays.asList(null, user("e", 5), user("f", 6))));
        assertEquals(6, dao.count(null));

        // The bean's age is null, so the rows matched by the in condition (c and d) get user_name
        // x and, from the interceptor, age 99.
        BeanSqlParam<DemoUser> update = new BeanSqlParam<>(user("x", null));
        update.and(Param.and().in("user_name", Arrays.asList("c", "d")));
        assertEquals(2, dao.update(update));
        assertEquals(Arrays.asList(99, 99), dao.listInt(where("user_name", "=", "x"), "age"), "age auto-set on update");

        BeanSqlParam<DemoUser> all = new BeanSqlParam<>(user("y", 7));
        all.and(Param.and().where("user_name", "=", "e"));
        // e's id is read before the rename, so the next check can show that updateAllColumn leaves
        // the key alone.
        Long idOfE = dao.getLong(where("user_name", "=", "e"), "id");
        assertEquals(1, dao.updateAllColumn(all));
        assertNull(dao.getDate(where("user_name", "=", "y"), "create_time"), "all columns written, nulls too");
        assertEquals(idOfE, dao.getLong(where("user_name", "=", "y"), "id"), "but not the key");

        // The two rows renamed x go, leaving 6 - 2 = 4.
        assertEquals(2, dao.delete(where("user_name", "=", "x")));
        assertEquals(4, dao.count(null));
        assertThrows(IllegalArgumentException.class, () -> AutoSetFieldDaoInterceptor.custom().autoSetWhenSave("age", int.class, 1),
                "fields are filled as object references, a primitive field is refused");
    }

    @Test
    void viewReads() {
        // Four rows with ages 1, 2, 3 and null.
        dao.saveBatch(Arrays.asList(user("a", 1), user("b", 2), user("c", 3), user("d", null)));

        assertEquals(4, dao.findAll().size());
        assertEquals(4, dao.find(null).size());
        // (age between 1 and 2) or age is null matches a, b and d; descending name order gives
        // d,b,a.
        List<DemoUser> found = dao.find(new SqlParam().and(Param.and().between("age", 1, 2)).or(Param.and().where("age", "IS NULL")).orderBy("user_name DESC"));
        assertEquals("d,b,a", names(found));
        assertEquals(2, dao.count(where("age", ">", 1)));
        assertEquals(1, dao.countSingleCondition(Param.and().where("user_name", "LIKE", "c%")));
        // A null single condition counts every row.
        assertEquals(4, dao.countSingleCondition(null));

        List<NameAndAge> typed = dao.list(where("user_name", "=", "b"), NameAndAge.class);
        assertEquals(2L, typed.get(0).getAge());
        assertEquals("c", dao.getOne(Param.and().where("age", "=", 3), NameAndAge.class).getUserName());
        assertEquals(3, dao.listByType(null, NameAndAge.class).get(2).size() + dao.listByTypeCondition(null, NameAndAge.class).get(3).size());

        assertEquals(Arrays.asList("a", "b"), dao.listString(where("age", "<", 3), "user_name"));
        assertEquals(Arrays.asList(1L, 2L, 3L), dao.listLong(where("age", "<=", 3), "age"));
        // No row has age 9, so the second list is empty and the sum is just the three ages of at
        // least 1.
        assertEquals(3, dao.listDouble(where("age", ">=", 1), "age").size() + dao.listBigDecimal(where("age", "=", 9), "age").size());
        assertEquals(1, dao.listBigInteger(where("age", "=", 1), "age").size() + dao.listDate(where("age", "=", 9), "create_time").size());
        assertEquals("c", dao.getString(where("age", "=", 3), "user_name"));
        assertEquals(2L, dao.getLong(where("age", "=", 2), "age"));
        assertEquals(3.0, dao.getDouble(where("user_name", "=", "c"), "age"));
        // Both getters read age 1, so 1 + 1 - 1 = 1.
        assertEquals(1, dao.getBigDecimal(where("age", "=", 1), "age").intValue() + dao.getInt(where("age", "=", 1), "age") - 1);
        // With no matching row the single-value getters return null, not zero.
        assertNull(dao.getBigInteger(where("age", "=", 9), "age"));
        assertNull(dao.getDate(where("age", "=", 9), "create_time"));

        // PageHelper pages the next query on this thread: page 2 of size 3 over names a to d in
        // order holds only d, while the total still counts all 4.
        Page<DemoUser> page = PageMethod.startPage(2, 3);
        assertEquals("d", names(dao.find(new SqlParam().orderBy("user_name"))));
        assertEquals(4, page.getTotal());
    }

    @Test
    void primaryKeyDao() {
        DemoUser a = user("a", 1);
        DemoUser b = user("b", 2);
        DemoUser c = user("c", 3);
        dao.save(a);
        dao.save(b);
        dao.save(c);
        List<Long> ids = Arrays.asList(a.getId(), b.getId(), c.getId());
        Param ageOver1 = Param.and().where("age", ">", 1);
        Param ageUnder3 = Param.and().where("age", "<", 3);

        assertEquals("a,b,c", names(dao.findByIds(ids)));
        assertEquals("b,c", names(dao.findByIdsCondition(ids, ageOver1)));
        // Each extra condition narrows the id set further: age above 1 and below 3 leaves only b.
        assertEquals("b", names(dao.findByIdsConditions(ids, ageOver1, ageUnder3)));
        // a has age 1, so the extra condition excludes it and the lookup returns null.
        assertNull(dao.findByIdCondition(a.getId(), ageOver1));
        // A null among the condition arguments is accepted; b still passes age > 1.
        assertEquals("b", dao.findByIdConditions(b.getId(), ageOver1, null).getUserName());

        DemoUser change = new DemoUser();
        change.setId(a.getId());
        change.setUserName("a2");
        // change carries only the id and a new name; its null age is left to the update
        // interceptor.
        assertEquals(1, dao.updateById(change));
        assertEquals(99, dao.findById(a.getId()).getAge(), "null fields left as the update interceptor set them");
        // This variant writes every column, nulls included, so createTime is cleared.
        assertEquals(1, dao.updateAllColumnById(change));
        assertNull(dao.findById(a.getId()).getCreateTime());
        // A bean with no id cannot be updated by key; unwrap pulls the library's exception out of
        // the wrappers around it.
        assertThrows(PrimaryKeyNotFoundException.class, () -> unwrap(() -> dao.updateAllColumnById(user("z", 1))));

        // a's age is no longer under 3 after the updates above, so nothing is deleted.
        assertEquals(0, dao.deleteByIdCondition(a.getId(), ageUnder3));
        // b's age 2 fails age > 5, so nothing is deleted.
        assertEquals(0, dao.deleteByIdConditions(b.getId(), ageOver1, Param.and().where("age", ">", 5)));
        // c is the only row with age 3.
        assertEquals(1, dao.deleteByIdsCondition(ids, Param.and().where("age", "=", 3)));
        // b is the only row with age between 1 and 3.
        assertEquals(1, dao.deleteByIdsConditions(ids, ageOver1, ageUnder3));
        // Only a is left: deleteById removes it and deleteByIds then finds nothing, 1 + 0.
        assertEquals(1, dao.deleteById(a.getId()) + dao.deleteByIds(ids));
        assertEquals(0, dao.count(null));
    }

    @Test
    void services() {
        DemoUser a = user("a", 1);
        // service.save returns the generated key, the same value written into the bean.
        Serializable id = service.save(a);
        assertEquals(a.getId(), id);
        List<DemoUser> batch = Arrays.asList(user("b", 2), user("c", 3), user("d", 4));
        assertEquals(3, service.saveBatch(batch, 2));
        assertNotNull(batch.get(2).getId(), "ids filled back in the batch session");
        assertEquals(2, service.saveBatch(Arrays.asList(user("e", 5), user("f", 6))));
        // a, three batch rows and two more make 6.
        assertEquals(6, service.count());
        assertEquals(6, service.listAll().size());
        assertEquals(1, service.list(where("age", "=", 2)).size());
        assertEquals(2L, service.list(where("age", "=", 2), NameAndAge.class).get(0).getAge());

        DemoUser g = user("g", 7);
        // g has no id yet, so saveOrUpdate inserts and returns true; with the id now set, the
        // second call updates and returns false.
        assertTrue(service.saveOrUpdate(g));
        g.setUserName("g2");
        assertFalse(service.saveOrUpdate(g));
        assertEquals("g2", service.get(g.getId()).getUserName());
        assertTrue(service.update(g));

        BeanSqlParam<DemoUser> update = new BeanSqlParam<>(user("h", null));
        update.and(Param.and().where("user_name", "=", "g2"));
        // Renames g2 to h through the condition update.
        assertEquals(1, service.update(update));
        // a's id removes one row and a null id removes none, 1 + 0.
        assertEquals(1, service.delete(a.getId()) + service.delete((Long) null));
        // This relies on consecutive auto-increment keys: id + 1 is b, deleted here along with g,
        // and id + 2 is c, so d, e and f are the 3 that the null condition clears.
        assertEquals(2, service.delete(g.getId(), (Long) id + 1));
        assertEquals(1, service.delete(Collections.singletonList((Long) id + 2)));
        assertEquals(3, service.delete((SqlParam) null));
        assertEquals(0, service.count(null));
    }

    @Data
    @Table(name = "demo_user")
    public static class NoIdUser implements Serializable {
        private Long id;
    }

    public interface INoIdUserDAO extends IPrimaryDAO<Long, NoIdUser> {
    }

    @Data
    @Table(name = "demo_user")
    public static class TwoFieldsOneColumn implements Serializable {
        private String userName;
        @Column(name = "user_name")
        private String name;
    }

    public interface ITwoFieldsOneColumnDAO extends ITableBasicDAO<TwoFieldsOneColumn> {
    }

    @Test
    void daosWhoseEntitiesCannotBeMappedAreRefused(@Autowired SqlSessionFactory factory, @Autowired SqlSessionTemplate template) {
        // Adding this mapper succeeds; the missing key only fails once findById runs.
        factory.getConfiguration().addMapper(INoIdUserDAO.class);
        assertThrows(PrimaryKeyNotFoundException.class, () -> unwrap(() -> template.getMapper(INoIdUserDAO.class).findById(1L)));
        // Here the mapping error is thrown while the mapper is being added.
        assertThrows(PojoAnalysisException.class, () -> unwrap(() -> factory.getConfiguration().addMapper(ITwoFieldsOneColumnDAO.class)));
    }

    private static String names(List<DemoUser> users) {
        List<String> names = new ArrayList<>();
        users.forEach(u -> names.add(u.getUserName()));
        return String.join(",", names);
    }

    /** Rethrows the project's own exception from the MyBatis / Spring wrappers around it. */
    private static void unwrap(Runnable call) throws Throwable {
        try {
            call.run();
        } catch (RuntimeException e) {
            Throwable t = e;
            // Walks the causes down to the first NestedRuntimeException whose class is under
            // com.dalvilix, or to the innermost cause if there is none, and throws that.
            while (t.getCause() != null && !(t instanceof NestedRuntimeException && t.getClass().getName().startsWith("com.dalvilix"))) {
                t = t.getCause();
            }
            throw t;
        }
    }
}
