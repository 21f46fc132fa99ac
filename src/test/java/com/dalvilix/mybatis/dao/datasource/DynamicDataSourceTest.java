/*
 * Registers extra pools with the manager at runtime and checks the manager's bookkeeping and where
 * the routing data source sends DAO queries. Each pool comes from pool(), an H2 database whose one
 * row is named after its key, so findById(1L) returns the name of the database that answered. The
 * main database holds "main" after the save. Keys registered here, except eager, are not removed
 * afterwards.
 */
package com.dalvilix.mybatis.dao.datasource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dalvilix.biz.demo.DemoApplication;
import com.dalvilix.biz.demo.dao.IDemoUserDAO;
import com.dalvilix.biz.demo.entity.pojo.DemoUser;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Runtime data sources in the @EnableMultipartDruidMybatis setup: the manager and the routing
 * data source the DAOs run on.
 */
@SpringBootTest(classes = DemoApplication.class)
class DynamicDataSourceTest {

    @Autowired
    private DynamicDataSourceManager manager;

    @Autowired
    private IDemoUserDAO dao;

    @Autowired
    private DataSource routing;

    @Test
    void managerRegistersOpensAndRemoves() throws SQLException {
        HikariDataSource eager = pool("eager");
        AtomicInteger built = new AtomicInteger();
        assertThat(manager.register("eager", eager)).isTrue();
        // A second register under an existing key is refused with false.
        assertThat(manager.register("eager", eager)).isFalse();
        // The supplier form defers building the pool: built stays 0 until the first connection is
        // opened and is 1 after it.
        assertThat(manager.register("lazy", () -> {
            built.incrementAndGet();
            return pool("lazy");
        })).isTrue();
        assertThat(manager.contains("lazy")).isTrue();
        assertThat(manager.getCurrentKeys()).contains("eager", "lazy");
        assertThat(built).hasValue(0);
        try (Connection conn = manager.openConnection("lazy")) {
            assertThat(conn.getMetaData().getURL()).startsWith("jdbc:h2:mem:lazy");
        }
        assertThat(built).hasValue(1);

        // Removing closes the pool and forgets the key, so opening it again fails with an
        // SQLException that names the key.
        assertThat(manager.remove("eager")).isTrue();
        assertThat(eager.isClosed()).isTrue();
        assertThat(manager.contains("eager")).isFalse();
        assertThatThrownBy(() -> manager.openConnection("eager")).isInstanceOf(SQLException.class).hasMessageContaining("eager");
    }

    @Test
    void routingKeysReachTheirDatabase() throws SQLException {
        manager.register("routed", pool("routed"));
        DemoUser user = new DemoUser();
        user.setUserName("main");
        dao.save(user);

        RoutingDataSource.setDataSource("routed");
        // A pending one-shot key cannot be set a second time before a DAO call uses it.
        assertThatThrownBy(() -> RoutingDataSource.setDataSource("routed")).isInstanceOf(DataSourceException.class);
        // The key is used by this one call; the next call reads main again.
        assertThat(dao.findById(1L).getUserName()).isEqualTo("routed");
        assertThat(dao.findById(1L).getUserName()).isEqualTo("main");

        // This key stays in force until it is stopped, so stopping it in finally leaves the thread
        // on main for later calls.
        RoutingDataSource.alwaysSetDataSource("routed");
        try {
            assertThat(dao.findById(1L).getUserName()).isEqualTo("routed");
            assertThat(dao.findById(1L).getUserName()).isEqualTo("routed");
        } finally {
            RoutingDataSource.stopAlwaysSetDataSource();
        }
        assertThat(dao.findById(1L).getUserName()).isEqualTo("main");

        // An unknown key fails the call with an SQLException naming it, and is still used up, so
        // the next call reads main.
        RoutingDataSource.setDataSource("unknown");
        assertThatThrownBy(() -> dao.findById(1L)).hasRootCauseInstanceOf(SQLException.class).hasStackTraceContaining("unknown");
        assertThat(dao.findById(1L).getUserName()).isEqualTo("main");

        DriverManagerDataSource users = new DriverManagerDataSource("jdbc:h2:mem:users;DB_CLOSE_DELAY=-1", "sa", "");
        new JdbcTemplate(users).execute("CREATE USER reader PASSWORD 'r' ADMIN");
        manager.register("users", users);
        RoutingDataSource.setDataSource("users");
        // Credentials passed to the routing source reach the registered source: the reader user
        // created above comes back, upper-cased by H2.
        try (Connection conn = routing.getConnection("reader", "r")) {
            assertThat(conn.getMetaData().getUserName()).isEqualTo("READER");
        }
    }

    /**
     * A Hikari pool on its own H2 database with demo_user holding one row named after it.
     */
    static HikariDataSource pool(String db) {
        HikariDataSource ds = new HikariDataSource();
        ds.setJdbcUrl("jdbc:h2:mem:" + db + ";MODE=MySQL;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        ds.setUsername("sa");
        // The row is inserted before the pool is handed out, so it has id 1 in the new database.
        new JdbcTemplate(ds).update("INSERT INTO demo_user(user_name) VALUES (?)", db);
        return ds;
    }
}
