/*
 * Boots a minimal application with one main H2 database and one extra pool keyed "extra", whose
 * init script also inserts a row. A count of demo_user then tells which database answered: 0 on
 * the main one, 1 on extra. The tests set a one-shot routing key through RoutingDataSource's
 * static setter and check which database the following mapper calls reach, also inside a
 * transaction.
 */
package com.dalvilix.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.dalvilix.mybatis.dao.IMybatisDAO;
import com.dalvilix.mybatis.dao.datasource.DynamicDataSourceManager;
import com.dalvilix.mybatis.dao.datasource.RoutingDataSource;

import javax.sql.DataSource;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * A plain Spring Boot application (no @EnableMultipartDruidMybatis, DataSourceAutoConfiguration
 * on): its DataSource becomes a RoutingDataSource backed by the manager, which holds the
 * dalvilix.datasource.multipart pools.
 */
@SpringBootTest(classes = DynamicDataSourceAutoConfigurationTest.PlainApplication.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:plain;MODE=MySQL;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'",
        "dalvilix.datasource.multipart.extra.jdbc-url=jdbc:h2:mem:extra;MODE=MySQL;DB_CLOSE_DELAY=-1;"
                + "INIT=RUNSCRIPT FROM 'classpath:schema.sql'\\\\;INSERT INTO demo_user(user_name) VALUES('extra')",
        "dalvilix.datasource.multipart.extra.username=sa"})
class DynamicDataSourceAutoConfigurationTest {

    // Empty configuration, so every bean, including the mapper below, comes from
    // auto-configuration.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class PlainApplication {
    }

    // Extends the library's DAO interface; count shows which database served the call.
    @Mapper
    interface CountMapper extends IMybatisDAO<Long> {
        @Select("SELECT COUNT(*) FROM demo_user")
        int count();
    }

    @Autowired
    private DataSource dataSource;

    @Autowired
    private DynamicDataSourceManager manager;

    @Autowired
    private CountMapper mapper;

    @Autowired
    private TransactionTemplate transaction;

    @Test
    void routingDataSourceReachesMultipartPool() {
        assertThat(dataSource).isInstanceOf(RoutingDataSource.class);
        assertThat(manager.getCurrentKeys()).containsExactly("extra");
        assertThat(mapper.count()).isEqualTo(0);
        // The key covers a single DAO call: the next count sees extra's one row and the call after
        // it falls back to the main database.
        RoutingDataSource.setDataSource("extra");
        assertThat(mapper.count()).isEqualTo(1);
        assertThat(mapper.count()).isEqualTo(0);
    }

    @Test
    void unusedOneShotKeyEndsWithTheDaoCall() {
        // The first count runs before the key is set and binds a main-database connection to the
        // transaction.
        transaction.execute(status -> {
            mapper.count();
            RoutingDataSource.setDataSource("extra");
            // the transaction's connection is already bound, so the key is not taken
            return mapper.count();
        });
        // Outside the transaction the key set inside it is gone, so this count runs on the main
        // database again.
        assertThat(mapper.count()).isEqualTo(0);
    }
}
