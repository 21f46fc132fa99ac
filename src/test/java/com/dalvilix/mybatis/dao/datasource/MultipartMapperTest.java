/*
 * Configures two extra MyBatis data sources, one and two, each with its own DAO package and H2
 * database, plus a third entry marked disabled. It checks that each DAO writes only to its own
 * database by reading the tables over plain JDBC. The Druid monitoring page is switched off here,
 * so its path must answer 404.
 */
package com.dalvilix.mybatis.dao.datasource;

import static org.assertj.core.api.Assertions.assertThat;

import com.dalvilix.biz.demo.DemoApplication;
import com.dalvilix.biz.demo.dao.IDemoUserDAO;
import com.dalvilix.biz.demo.entity.pojo.DemoUser;
import com.dalvilix.mybatis.dao.datasource.one.IOneUserDAO;
import com.dalvilix.mybatis.dao.datasource.two.ITwoUserDAO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;

/**
 * Extra data sources from dalvilix.dao.mybatis-datasource-mapper: each DAO writes to its own
 * database; a disabled entry is skipped. The monitoring page is off here.
 */
@SpringBootTest(classes = DemoApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "dalvilix.dao.druid-monitoring-page=false",
        "dalvilix.dao.mybatis-datasource-mapper.one.datasource.url=jdbc:h2:mem:one;MODE=MySQL;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'",
        "dalvilix.dao.mybatis-datasource-mapper.one.datasource.username=sa",
        "dalvilix.dao.mybatis-datasource-mapper.one.base-packages=com.dalvilix.mybatis.dao.datasource.one",
        "dalvilix.dao.mybatis-datasource-mapper.one.mapper-location=classpath:com/dalvilix/mybatis/dao/datasource/one/*.xml",
        "dalvilix.dao.mybatis-datasource-mapper.one.mapper-interface=com.dalvilix.mybatis.dao.ITableBasicDAO",
        "dalvilix.dao.mybatis-datasource-mapper.one.filter.stat.log-slow-sql=true",
        "dalvilix.dao.mybatis-datasource-mapper.one.filter.slf4j.statement-executable-sql-log-enable=true",
        "dalvilix.dao.mybatis-datasource-mapper.two.datasource.url=jdbc:h2:mem:two;MODE=MySQL;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'",
        "dalvilix.dao.mybatis-datasource-mapper.two.datasource.username=sa",
        "dalvilix.dao.mybatis-datasource-mapper.two.base-packages=com.dalvilix.mybatis.dao.datasource.two",
        "dalvilix.dao.mybatis-datasource-mapper.two.filter.wall.log-violation=true",
        "dalvilix.dao.mybatis-datasource-mapper.two.filter.encoding.client-encoding=UTF-8",
        "dalvilix.dao.mybatis-datasource-mapper.three.datasource.enable=false",
        "dalvilix.dao.mybatis-datasource-mapper.three.datasource.url=jdbc:h2:mem:three",
        "dalvilix.dao.mybatis-datasource-mapper.three.base-packages=com.dalvilix.mybatis.dao.datasource.two"})
class MultipartMapperTest {

    @Autowired
    private IDemoUserDAO mainDao;

    @Autowired
    private IOneUserDAO oneDao;

    @Autowired
    private ITwoUserDAO twoDao;

    @Autowired
    private ApplicationContext context;

    @Autowired
    private TestRestTemplate rest;

    @Test
    void eachDataSourceGetsItsOwnRows() throws Exception {
        // main goes through the primary DAO, one gets two rows and two gets one.
        mainDao.save(user("main"));
        oneDao.save(user("one-a"));
        oneDao.save(user("one-b"));
        twoDao.save(user("two"));

        // Each database is read by name outside the application's pools; the main one is read
        // under the name demo.
        assertThat(names("demo")).containsExactly("main");
        assertThat(names("one")).containsExactly("one-a", "one-b");
        assertThat(names("two")).containsExactly("two");
        // countRows, defined in the mapper XML, runs on database one and sees its 2 rows.
        assertThat(oneDao.countRows()).isEqualTo(2);
        // two's row has id 1 in its own database, whatever keys the other databases have used.
        assertThat(twoDao.findById(1L).getUserName()).isEqualTo("two");
        // The disabled entry three gets no session factory bean, although it names a package and a
        // URL.
        assertThat(context.containsBean("dalvilix-multipart-three-sqlSessionFactory")).isFalse();
    }

    @Test
    void monitoringPageOff() {
        assertThat(rest.getForEntity("/druid/index.html", String.class).getStatusCodeValue()).isEqualTo(404);
    }

    private static DemoUser user(String name) {
        DemoUser user = new DemoUser();
        user.setUserName(name);
        return user;
    }

    // Opens the named in-memory database with user sa and lists its names in id order;
    // DB_CLOSE_DELAY=-1 in the configured URLs keeps the database alive between connections.
    private static List<String> names(String db) throws Exception {
        List<String> names = new ArrayList<>();
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + db, "sa", "");
                ResultSet rs = conn.createStatement().executeQuery("SELECT user_name FROM demo_user ORDER BY id")) {
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        }
        return names;
    }
}
