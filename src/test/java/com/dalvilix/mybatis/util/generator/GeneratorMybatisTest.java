/*
 * Drives GeneratorMybatis over an in-memory H2 schema and checks the output three ways: the text
 * of the written files, that the Java compiles against the test class path, and that the mapper
 * XML loads into a plain MyBatis configuration whose custom statements run against the same data.
 * The configuration strips the T_ prefix, ignores one column, and adds one SQL generator by class
 * and more by scanning a package. A second test covers an adapter DAO interceptor and a two-column
 * key, and a third the package scanner.
 */
package com.dalvilix.mybatis.util.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvilix.mybatis.util.generator.core.api.GeneratorMybatis;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.Attribute;
import com.dalvilix.mybatis.util.generator.core.codegen.dom.xml.XmlElement;
import com.dalvilix.mybatis.util.generator.core.conf.Configuration;
import com.dalvilix.mybatis.util.generator.core.conf.MetaData;
import com.dalvilix.mybatis.util.generator.core.exception.GeneratorException;
import com.dalvilix.mybatis.util.generator.core.interceptor.AbstractDaoInterceptor;
import com.dalvilix.mybatis.util.generator.core.util.ClassScanner;
import com.dalvilix.mybatis.util.generator.custom.CountAllGenerator;
import com.dalvilix.mybatis.util.generator.custom.scan.FindByParamGenerator;
import com.dalvilix.mybatis.util.generator.interceptor.DaoInterceptor;
import com.dalvilix.mybatis.util.generator.interceptor.EntityInterceptor;
import com.dalvilix.mybatis.util.generator.interceptor.XmlInterceptor;
import com.dalvilix.sqlparam.Param;
import com.dalvilix.sqlparam.SqlParam;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneratorMybatisTest {

    /** In memory: the database lives while the test holds its first connection. */
    private static final String URL = "jdbc:h2:mem:generator_mybatis;MODE=MySQL";

    @TempDir
    Path src;

    @Test
    void writesEntitiesDaosAndMapperXmlThatCompileAndRun() throws Exception {
        // Generation, compiling and the MyBatis checks all run inside this try, so the database
        // stays alive until the last query.
        try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
            generateRunAndCheck(c);
        }
    }

    private void generateRunAndCheck(Connection c) throws Exception {
        try (Statement s = c.createStatement()) {
            // Three kinds of source: a table with a BIGINT auto-increment key, a table with no
            // key, and a view; the two inserted rows feed the countAll and findByParam checks.
            s.execute("CREATE TABLE T_ORDER_ITEM (ID BIGINT AUTO_INCREMENT PRIMARY KEY, ITEM_NAME VARCHAR(50) NOT NULL,"
                    + " PRICE DECIMAL(10,2), SECRET VARCHAR(20))");
            s.execute("COMMENT ON TABLE T_ORDER_ITEM IS 'order items'");
            s.execute("COMMENT ON COLUMN T_ORDER_ITEM.ITEM_NAME IS 'the item name'");
            s.execute("CREATE TABLE T_AUDIT_LOG (MSG VARCHAR(200))");
            s.execute("CREATE VIEW T_ITEM_VIEW AS SELECT ID, ITEM_NAME FROM T_ORDER_ITEM");
            s.execute("INSERT INTO T_ORDER_ITEM (ITEM_NAME, PRICE) VALUES ('pen', 1.50), ('ink', 3.00)");
        }
        Configuration conf = new Configuration();
        conf.setJdbc(URL, "sa", "");
        conf.setBaseSrc(src.toString());
        // The pattern T_.* matches all three; shop becomes the package segment under
        // com.dalvilix.biz, as the paths below show.
        conf.setTable(null, null, "T_.*", "shop");
        // With the prefix stripped, T_ORDER_ITEM, T_AUDIT_LOG and T_ITEM_VIEW give OrderItem,
        // AuditLog and ItemView.
        conf.addIgnoreTableNamePrefix("T_");
        conf.ignoreColumn("SECRET");
        conf.setJavaBeanInterceptor(new EntityInterceptor());
        conf.setJavaDaoInterceptor(new DaoInterceptor());
        conf.setXmlElementInterceptor(new XmlInterceptor() { // a root of its own keeps the statements
            @Override
            public XmlElement createRootElement(MetaData table, XmlElement element, Configuration configuration) {
                XmlElement root = new XmlElement("mapper");
                // The namespace must match the DAO the generator names, e.g. OrderItem gives
                // com.dalvilix.biz.shop.dao.IOrderItemDAO, the prefix the statements are looked up
                // under below.
                root.addAttribute(new Attribute("namespace", "com.dalvilix.biz.shop.dao.I" + table.getFormatTableName() + "DAO"));
                return root;
            }
        });
        conf.addSqlGenerators(CountAllGenerator.class);
        conf.addSqlGeneratorPackage(FindByParamGenerator.class.getPackage().getName());
        new GeneratorMybatis(conf).generator();

        Path base = src.resolve("com/dalvilix/biz/shop");
        String entity = read(base.resolve("entity/pojo/OrderItem.java"));
        assertTrue(entity.contains("@Authincrement") && entity.contains("order items") && entity.contains("the item name"));
        assertFalse(entity.toUpperCase().contains("SECRET"));
        assertTrue(read(base.resolve("entity/pojo/ItemView.java")).contains("@com.dalvilix.mybatis.entity.pojo.ViewTable"));
        // The base interfaces follow the source: the single BIGINT key adds IPrimaryDAO<Long,
        // ...>, the keyless table gets only ITableBasicDAO, and the view gets IViewDao.
        assertTrue(read(base.resolve("dao/IOrderItemDAO.java")).contains("extends ITableBasicDAO<OrderItem>, IPrimaryDAO<Long, OrderItem> {"));
        assertTrue(read(base.resolve("dao/IAuditLogDAO.java")).contains("extends ITableBasicDAO<AuditLog> {"));
        assertTrue(read(base.resolve("dao/IItemViewDAO.java")).contains("extends IViewDao<ItemView> {"));
        // The scanned generator adds its method to the view's DAO too.
        assertTrue(read(base.resolve("dao/IItemViewDAO.java")).contains("List<Map<String, Object>> findByParam(SqlParam param);"));

        // the generated Java compiles against the library
        List<String> args = new ArrayList<>(Arrays.asList("-d", Files.createDirectories(src.resolve("classes")).toString(),
                "-cp", System.getProperty("java.class.path")));
        try (Stream<Path> files = Files.walk(base)) {
            args.addAll(files.map(Path::toString).filter(p -> p.endsWith(".java")).collect(Collectors.toList()));
        }
        assertEquals(4 + 6, args.size()); // options and the six generated files
        // Returns 0 only on success; getSystemJavaCompiler needs a JDK, as a plain runtime has
        // none.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));

        // the mapper XML loads into MyBatis and the custom statements run
        org.apache.ibatis.session.Configuration mc = new org.apache.ibatis.session.Configuration(new Environment("gen",
                new JdbcTransactionFactory(), new UnpooledDataSource("org.h2.Driver", URL, "sa", "")));
        // The UnpooledDataSource opens fresh connections to the same in-memory database, which
        // still exists because c is open; each generated mapper is parsed into this one
        // configuration.
        for (String dao : new String[] {"IOrderItemDAO", "IAuditLogDAO", "IItemViewDAO"}) {
            Path xml = base.resolve("dao/" + dao + "Mapper.xml");
            try (InputStream in = Files.newInputStream(xml)) {
                new XMLMapperBuilder(in, mc, xml.toString(), mc.getSqlFragments()).parse();
            }
        }
        try (SqlSession session = new SqlSessionFactoryBuilder().build(mc).openSession()) {
            String ns = "com.dalvilix.biz.shop.dao.IOrderItemDAO.";
            // Two rows were inserted, so countAll on T_ORDER_ITEM returns 2.
            assertEquals(2L, (Long) session.selectOne(ns + "countAll"));
            // ITEM_NAME = 'ink' OR PRICE < 1: ink matches the first group and pen, at 1.50, fails
            // both, so one row comes back, keyed by column name.
            List<Map<String, Object>> rows = session.selectList(ns + "findByParam",
                    new SqlParam().and(Param.and().where("ITEM_NAME", "=", "ink")).or(Param.and().where("PRICE", "<", 1)));
            assertEquals(1, rows.size());
            assertEquals("ink", rows.get(0).get("ITEM_NAME"));
            // With an empty SqlParam both rows of the view come back.
            assertEquals(2, session.selectList("com.dalvilix.biz.shop.dao.IItemViewDAO.findByParam", new SqlParam()).size());
        }
    }

    /**
     * Uses its own in-memory database so its tables stay apart from the first test's.
     */
    @Test
    void aDaoInterceptorExtendingTheAdapterKeepsTheDaoAndItsMethodsAndATwoColumnKeyIsRefused() throws Exception {
        String url = "jdbc:h2:mem:generator_adapter;MODE=MySQL";
        try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE T_TAG (ID INT PRIMARY KEY)");
            Configuration conf = new Configuration();
            conf.setJdbc(url, "sa", "");
            conf.setBaseSrc(src.toString());
            conf.setTable(null, null, "T_TAG", "tag");
            conf.addIgnoreTableNamePrefix("T_");
            // An anonymous subclass that overrides nothing, so the adapter's defaults alone shape
            // the DAO; it must still carry the countAll method.
            conf.setJavaDaoInterceptor(new AbstractDaoInterceptor() { });
            conf.addSqlGenerators(CountAllGenerator.class);
            new GeneratorMybatis(conf).generator();
            assertTrue(read(src.resolve("com/dalvilix/biz/tag/dao/ITagDAO.java")).contains("long countAll();"));

            s.execute("CREATE TABLE T_PAIR (A INT, B INT, PRIMARY KEY (A, B))");
            // The same configuration now points at a table whose key spans two columns.
            conf.setTable(null, null, "T_PAIR", "tag");
            assertThrows(GeneratorException.class, new GeneratorMybatis(conf)::generator); // composite keys are refused
        }
    }

    @Test
    void scanningAPackageInAJarKeepsToThatPackage() { // not org.apache.ibatis.executor.resultset
        // executor.resultset also starts with the text executor.result, so the collected packages
        // must be exactly this one; the classes come from the MyBatis jar.
        assertEquals(Collections.singleton("org.apache.ibatis.executor.result"), ClassScanner
                .scannerPackage("org.apache.ibatis.executor.result").stream().map(c -> c.getPackage().getName()).collect(Collectors.toSet()));
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), "UTF-8");
    }
}
