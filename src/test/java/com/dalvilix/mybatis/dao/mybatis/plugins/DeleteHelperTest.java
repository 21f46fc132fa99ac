/*
 * Runs the demo application with delete interception switched on by property and checks how
 * deletes through the demo user DAO end up in demo_user. The context's DeleteHandle records each
 * intercepted delete in the static HANDLED list. It then turns the delete into an update of the
 * deleted flag, a column the BeforeAll step adds. One test follows the default handle, a
 * proceeding handle and a switched-off interceptor; the other checks that a handle whose update
 * fails leaves the delete statement working.
 */
package com.dalvilix.mybatis.dao.mybatis.plugins;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dalvilix.biz.demo.DemoApplication;
import com.dalvilix.biz.demo.dao.IDemoUserDAO;
import com.dalvilix.biz.demo.entity.pojo.DemoUser;
import com.dalvilix.mybatis.config.MybatisConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Invocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DeleteHelper switched on by property, with the context's DeleteHandle as default handle.
 */
@SpringBootTest(classes = {DemoApplication.class, DeleteHelperTest.LogicalDelete.class},
        properties = "dalvilix.mybatis.deletehelper.do-interceptor=true")
class DeleteHelperTest {

    static final List<String> HANDLED = new ArrayList<>();

    @TestConfiguration
    static class LogicalDelete {
        @Bean
        DeleteHandle logicalDeleteHandle() {
            return info -> {
                // One entry per call, built from the table, the where clause, the row count and
                // the first deleted bean's user name; deleting user a by id yields "demo_user
                // WHERE (id=?)1a", as the first test expects.
                HANDLED.add(info.getTableName().trim() + " " + info.getWhere().trim() + info.getDeleteInfo().size()
                        + info.getDeleteBean(DemoUser.class).get(0).getUserName());
                // Sets deleted to 1 instead of removing the row; the first test expects deleteById
                // to report one row on this path.
                return info.updateColumn(Collections.singletonMap("deleted", 1));
            };
        }
    }

    @Autowired
    private IDemoUserDAO dao;

    @Autowired
    private JdbcTemplate jdbc;

    // Static because BeforeAll runs once before any test, with Spring's test extension supplying
    // the JdbcTemplate; the handle's update and the queries on deleted need this column, which
    // starts at 0.
    @BeforeAll
    static void addDeletedFlag(@Autowired JdbcTemplate jdbc) {
        jdbc.execute("ALTER TABLE demo_user ADD COLUMN deleted INT DEFAULT 0");
    }

    @Test
    void deleteBecomesUpdateUnlessProceeded() {
        long a = save("a");
        long b = save("b");
        long c = save("c");
        // what another thread running the same delete would find while the update runs
        MappedStatement shared = MybatisConfig.getConfiguration().getMappedStatement(IDemoUserDAO.class.getName() + ".deleteById");
        List<SqlCommandType> seen = new ArrayList<>();
        // plugin returns the target unwrapped, so intercept is never reached; the interceptor only
        // samples the shared statement's command type whenever MyBatis builds a StatementHandler,
        // which happens while the rewritten update runs.
        MybatisConfig.getConfiguration().addInterceptor(new Interceptor() {
            @Override
            public Object intercept(Invocation invocation) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Object plugin(Object target) {
                if (target instanceof StatementHandler) {
                    seen.add(shared.getSqlCommandType());
                }
                return target;
            }
        });

        assertThat(dao.deleteById(a)).isEqualTo(1);
        // Not empty proves a sample was taken; only DELETE proves the shared MappedStatement was
        // never switched to UPDATE during the rewrite.
        assertThat(seen).isNotEmpty().containsOnly(SqlCommandType.DELETE);
        assertThat(HANDLED).containsExactly("demo_user WHERE (id=?)1a");
        assertThat(jdbc.queryForList("SELECT user_name FROM demo_user WHERE deleted = 1", String.class)).containsExactly("a");

        // A handle that proceeds runs the real delete, so b is removed and the default handle is
        // not called, which keeps HANDLED at one entry.
        assertThat(DeleteHelper.doDelete(DeleteInfo::proceed, dao::deleteById, b)).isEqualTo(1);
        DeleteHelper.setInterceptor(false);
        assertThat(dao.deleteById(c)).isEqualTo(1);
        assertThat(jdbc.queryForList("SELECT user_name FROM demo_user", String.class)).containsExactly("a");
        assertThat(HANDLED).hasSize(1);
    }

    @Test
    void failingHandleLeavesTheStatementIntact() {
        long a = save("a");
        long b = save("b");
        DeleteHandle broken = info -> info.updateColumn(Collections.singletonMap("no_such_col", 1));
        assertThatThrownBy(() -> DeleteHelper.doDelete(broken, dao::deleteById, a)).isInstanceOf(DataAccessException.class);

        DeleteHelper.setInterceptor(false);
        // The failed rewrite left the statement intact: with interception off, the plain delete
        // removes a and reports one row.
        assertThat(dao.deleteById(a)).isEqualTo(1);
        DeleteHandle flag = info -> info.updateColumn(Collections.singletonMap("deleted", 2));
        assertThat(DeleteHelper.doDelete(flag, dao::deleteById, b)).isEqualTo(1);
        // Only b is left, flagged 2 by the explicit handle rather than 1 by the default one.
        assertThat(jdbc.queryForList("SELECT deleted FROM demo_user", Integer.class)).containsExactly(2);
        DeleteHelper.setInterceptor(false);
        dao.deleteById(b);
    }

    private long save(String name) {
        DemoUser user = new DemoUser();
        user.setUserName(name);
        dao.save(user);
        return user.getId();
    }
}
