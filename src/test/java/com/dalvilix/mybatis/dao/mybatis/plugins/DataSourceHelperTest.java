/*
 * Registers one H2 pool under two keys, helper and second, holding one row named helper, and
 * checks where DataSourceHelper sends DAO calls. A key set with setDataSource covers the next DAO
 * call, and doQuery covers every call in its block, while other calls stay on the main database.
 * The REUSE executor and debug logging for the demo DAO package make the key comment in the SQL
 * visible in the captured output.
 */
package com.dalvilix.mybatis.dao.mybatis.plugins;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dalvilix.biz.demo.DemoApplication;
import com.dalvilix.biz.demo.dao.IDemoUserDAO;
import com.dalvilix.biz.demo.entity.pojo.DemoUser;
import com.dalvilix.mybatis.dao.datasource.DataSourceException;
import com.dalvilix.mybatis.dao.datasource.DynamicDataSourceManager;
import com.zaxxer.hikari.HikariDataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DataSourceHelper: queries of the next DAO call or of a block run on a registered data source.
 * The SQL gets its key comment where the executor asks the statement handler for the SQL (REUSE,
 * BATCH).
 */
@SpringBootTest(classes = DemoApplication.class, properties = {"logging.level.com.dalvilix.biz.demo.dao=debug",
        "mybatis.configuration.default-executor-type=reuse"})
@ExtendWith(OutputCaptureExtension.class)
class DataSourceHelperTest {

    @Autowired
    private DynamicDataSourceManager manager;

    @Autowired
    private IDemoUserDAO dao;

    @Test
    void queriesReadTheChosenDataSource(CapturedOutput output) {
        HikariDataSource helper = new HikariDataSource();
        helper.setJdbcUrl("jdbc:h2:mem:helper;MODE=MySQL;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        new JdbcTemplate(helper).update("INSERT INTO demo_user(user_name) VALUES (?)", "helper");
        manager.register("helper", helper);
        // The same pool under two keys, so a switch between them reads the same data.
        manager.register("second", helper);
        DemoUser user = new DemoUser();
        user.setUserName("main");
        dao.save(user);

        // The key covers only the next DAO call: that call reads helper and the one after it reads
        // main.
        assertThat(DataSourceHelper.setDataSource("helper")).isTrue();
        assertThat(dao.findById(1L).getUserName()).isEqualTo("helper");
        // The key is written into the SQL as a comment, which the debug log shows.
        assertThat(output).contains("/* helper */");
        assertThat(dao.findById(1L).getUserName()).isEqualTo("main");

        // Inside doQuery every call uses helper: its one row gives the name helper and a count of
        // 1.
        assertThat(DataSourceHelper.doQuery("helper", () -> dao.findById(1L).getUserName() + dao.count(null))).isEqualTo("helper1");
        assertThat(dao.count(null)).isEqualTo(1);
        DataSourceHelper.setDataSource("helper");
        // doQuery still runs while a one-shot key is pending; both calls inside read the shared
        // pool's row.
        assertThat(DataSourceHelper.doQuery("second", () -> dao.findById(1L).getUserName() + dao.findById(1L).getUserName())).isEqualTo("helperhelper");

        // An unregistered key is refused at once, whereas RoutingDataSource.setDataSource accepts
        // it and only the query fails.
        assertThatThrownBy(() -> DataSourceHelper.setDataSource("unknown")).isInstanceOf(DataSourceException.class);
        // Setting a key inside a doQuery block throws IllegalStateException.
        assertThatThrownBy(() -> DataSourceHelper.doQuery("helper", () -> DataSourceHelper.setDataSource("second")))
                .isInstanceOf(IllegalStateException.class);
        // After the calls above, no key is left pending, so this call reads main.
        assertThat(dao.findById(1L).getUserName()).isEqualTo("main");
    }
}
