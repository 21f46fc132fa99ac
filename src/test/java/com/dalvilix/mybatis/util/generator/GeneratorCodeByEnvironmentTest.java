/*
 * Checks generation as a user's project would run it. An H2 database in MySQL mode holds
 * T_CUSTOMER, and EnvGeneratorMain is started in a separate JVM with the spring.datasource
 * settings as system properties and the table pattern and module name as arguments. The written
 * entity and DAO are then read back from the project's src/main/java.
 */
package com.dalvilix.mybatis.util.generator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneratorCodeByEnvironmentTest {

    /** Stands for the user's project: its first class-path directory is target/classes, beside src/main/java. */
    @TempDir
    Path project;

    @Test
    void runWritesEntityAndDaoUnderTheProjectsSources() throws Exception {
        Files.createDirectories(project.resolve("src/main/java"));
        Path classes = Files.createDirectories(project.resolve("target/classes"));
        // A file database, because the child JVM has to open the same data; an in-memory H2
        // database lives only inside this process.
        String url = "jdbc:h2:" + project.resolve("db/crm") + ";MODE=MySQL";
        try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE T_CUSTOMER (ID INT AUTO_INCREMENT PRIMARY KEY, FULL_NAME VARCHAR(40) COMMENT 'full name')");
        }

        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dspring.datasource.url=" + url, "-Dspring.datasource.username=sa", "-Dspring.datasource.password=",
                "-cp", classes + File.pathSeparator + System.getProperty("java.class.path"),
                EnvGeneratorMain.class.getName(), "T_CUST.*", "crm").inheritIO().start();
        // waitFor is false on timeout, and the && keeps exitValue from being called on a process
        // still running, where it would throw.
        assertTrue(p.waitFor(2, TimeUnit.MINUTES) && p.exitValue() == 0);

        Path base = project.resolve("src/main/java/com/dalvilix/biz/crm");
        String entity = new String(Files.readAllBytes(base.resolve("entity/pojo/Customer.java")), "UTF-8");
        assertTrue(entity.contains("@Authincrement") && entity.contains("full name"));
        String dao = new String(Files.readAllBytes(base.resolve("dao/ICustomerDAO.java")), "UTF-8");
        assertTrue(dao.contains("extends ITableBasicDAO<Customer>, IPrimaryDAO<Integer, Customer> {"));
        assertFalse(Files.exists(base.resolve("dao/ICustomerDAOMapper.xml")));
    }
}
