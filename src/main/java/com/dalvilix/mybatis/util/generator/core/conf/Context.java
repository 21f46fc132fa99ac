/*
 * Opens a JDBC connection from the Configuration and turns database metadata into table
 * descriptions grouped by module. For each configured table pattern, it lists the matching tables,
 * views or synonyms. For each one, it first fetches the single primary key, the foreign keys that
 * reference it and the ignored columns. It then builds one Column per remaining metadata row and
 * marks those columns with the fetched data. Column reads go through helpers that turn read errors
 * into null or a default. Every analysisTables call uses its own connection and closes it in
 * finally.
 */
package com.dalvilix.mybatis.util.generator.core.conf;

import com.dalvilix.mybatis.util.generator.core.exception.GeneratorException;
import com.dalvilix.mybatis.util.generator.core.type.JdbcTypeConversion;
import com.dalvilix.mybatis.util.generator.core.util.StringUtility;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 上下文环境，依据配置文件初始化对象，并提供业务方法。
 *
 */
public class Context {

    /**
     * Only read here, never changed.
     */
    private Configuration config;

    public Context(Configuration config) {
        super();
        this.config = config;
    }

    /**
     * 分析表，获得表信息
     * @return 表信息
     * @throws SQLException JDBC 访问数据库引发的异常
     */
    public Map<String, List<MetaData>> analysisTables() throws SQLException {
        // Opened per call. A failure surfaces as a ConfigurationException.
        Connection connection = getConnection();

        try {
            DatabaseMetaData dmd = connection.getMetaData();

            Map<String, List<MetaData>> tables = new HashMap<String, List<MetaData>>();

            // One pass per classification entry. Tables from several entries that share a module
            // end up in one list, and HashMap iteration gives no fixed order of entries.
            for (Map.Entry<DbFullName, String> entry : config.getTableClassifies().entrySet()) {
                String module = entry.getValue();
                DbFullName t = entry.getKey();
                List<MetaData> list = tables.get(module);
                if (list == null) {
                    list = new ArrayList<MetaData>();
                    tables.put(module, list);
                }

                /* 表 */
                String catalog = t.getCatalog();
                // When the driver puts the catalog at the start of qualified names and no catalog
                // is configured, the configured schema is also used as the catalog.
                if (dmd.isCatalogAtStart() && catalog == null) {
                    catalog = t.getSchema();
                }
                // A null name pattern lists every table in the catalog and schema. Filtering then
                // uses a Java regex that must match the whole name, so "user_.*" matches
                // "user_info" but not "sys_user_info".
                ResultSet rs = dmd.getTables(catalog, t.getSchema(), null, null);
                while(rs.next()) {
                    String tableName = getStringIfPresent(rs, "TABLE_NAME");
                    if (!tableName.matches(t.getNameReg())) {
                        continue;
                    }
                    System.out.println("找到一张可以生成的表：" + tableName);
                    TableMetaData table;
                    // Any type other than TABLE, VIEW or SYNONYM throws UnknowTableTypeException
                    // and ends the whole analysis. The connection is still closed by the finally
                    // block.
                    String tableType = getStringIfPresent(rs, "TABLE_TYPE");
                    if ("TABLE".equals(tableType)) {
                        table = new TableMetaData();
                    } else if ("VIEW".equals(tableType)) {
                        table = new ViewMetaData();
                    } else if ("SYNONYM".equals(tableType)) {
                        table = new SynonymMetaData();
                    } else {
                        throw new UnknowTableTypeException("未知的表类型：" + tableType);
                    }

                    // The table is added before its fields are set and is then filled in place.
                    list.add(table);

                    table.setModuleName(module);
                    table.setCatalog(getStringIfPresent(rs, "TABLE_CAT"));
                    table.setSchema(getStringIfPresent(rs, "TABLE_SCHEM"));
                    table.setTableName(tableName, config.getIgnoreTableNamePrefix(), config.getIgnoreTableNameSuffix());
                    // A missing REMARKS value becomes "(none-javadoc)".
                    table.setTableComment(StringUtility.nvl(getStringIfPresent(rs, "REMARKS"), "(none-javadoc)"));

                    ResultSet colrs = dmd.getColumns(table.getCatalog(), table.getSchema(), table.getTableName(), null);
                    // Throws GeneratorException if the table has more than one primary key column.
                    Set<String> pkNames = getPrimaryKeyList(dmd, table);
                    Map<String, List<String>> fkNames = getForeignRelevanceList(dmd, table);
                    List<String> ignoreCol = getIgnoreColumn(table);

                    /* 字段 */
                    while(colrs.next()) {
                        String colName = getStringIfPresent(colrs, "COLUMN_NAME");
                        // An exact, case-sensitive name comparison.
                        if (ignoreCol.contains(colName)) {
                            continue;
                        }

                        Column col = new Column();

                        col.setCatalog(getStringIfPresent(colrs, "TABLE_CAT"));
                        col.setSchema(getStringIfPresent(colrs, "TABLE_SCHEM"));
                        col.setTableName(getStringIfPresent(colrs, "TABLE_NAME"));
                        col.setColumnName(colName);
                        col.setDataTypeName(getStringIfPresent(colrs, "TYPE_NAME"));
                        // getInt returns 0 for SQL NULL, so the default of 0 matters only when the
                        // read throws.
                        col.setColumnSize(getIntIfPresent(colrs, "COLUMN_SIZE", 0));
                        col.setDecimalDigits(getIntIfPresent(colrs, "DECIMAL_DIGITS", 0));
                        // Only columnNullable counts as nullable. columnNullableUnknown is treated
                        // as not nullable.
                        col.setNullable(getIntIfPresent(colrs, "NULLABLE", 0) == DatabaseMetaData.columnNullable);
                        col.setColumnComment(getStringIfPresent(colrs, "REMARKS"));
                        // Only the exact text "YES" marks a column as auto-increment. "NO", "" or
                        // null give false.
                        col.setAutoincrement("YES".equals(getStringIfPresent(colrs, "IS_AUTOINCREMENT")));
                        col.setPrimaryKey(pkNames.contains(col.getColumnName()));
                        // If DATA_TYPE cannot be read, Types.NULL is passed to the conversion
                        // instead.
                        col.setJavaType(JdbcTypeConversion.convert(getIntIfPresent(colrs, "DATA_TYPE", Types.NULL),
                                col.getColumnSize(), col.getDecimalDigits(), config.isOnlyCommonType()));

                        // Keys are the referenced column names. A column gets entries only if
                        // another table's foreign key points at it.
                        List<String> fkNs = fkNames.get(col.getColumnName());
                        if (fkNs != null) {
                            col.getForeignRelevance().addAll(fkNs);
                        }

                        table.addColumn(col);
                    }
                    colrs.close();
                }
                rs.close();
            }
            return tables;
        } finally {
            connection.close();
        }
    }

    /**
     * 从rs中获取某个字段的值，并做异常处理。如果无法完成获取，会输出警告（错误码17006除外）并返回null。
     * @param rs 数据结果集
     * @param name 字段名称
     * @return 字段的值
     */
    private String getStringIfPresent(ResultSet rs, String name) {
        try {
            return rs.getString(name);
        } catch (SQLException e) {
            // Errors are swallowed so one unreadable metadata column does not abort the run. Only
            // error code 17006 is kept silent.
            if (e.getErrorCode() != 17006) {
                System.out.println("【WARN】" + e.getErrorCode() + " - " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * 从rs中获取某个字段的值，并做异常处理。如果无法完成获取，会输出警告（错误码17006除外）并返回默认值。
     * @param rs 数据结果集
     * @param name 字段名称
     * @param defaultValue 默认值
     * @return 字段的值
     */
    private int getIntIfPresent(ResultSet rs, String name, int defaultValue) {
        try {
            return rs.getInt(name);
        } catch (SQLException e) {
            if (e.getErrorCode() != 17006) {
                System.out.println("【WARN】" + e.getErrorCode() + " - " + e.getMessage());
            }
            return defaultValue;
        }
    }

    /**
     * 获取需要忽略的字段
     * @param table 表信息
     * @return 字段名称
     */
    private List<String> getIgnoreColumn(MetaData table) {
        // Combines the lists of every matching entry. A name may appear twice, which does no harm
        // to the contains check.
        List<String> list = new ArrayList<String>();
        for (Map.Entry<DbFullName, List<String>> entry : config.getIgnoreColumns().entrySet()) {
            DbFullName tf = entry.getKey();
            boolean catalogMatch = StringUtility.stringIsNullOrEquals(tf.getCatalog(), table.getCatalog());
            boolean schemaMatch = StringUtility.stringIsNullOrEquals(tf.getSchema(), table.getSchema());
            // The table name must fully match the entry's regex, and the catalog and schema are
            // compared with StringUtility.stringIsNullOrEquals.
            if (catalogMatch && schemaMatch && table.getTableName().matches(tf.getNameReg())){
                list.addAll(entry.getValue());
            }
        }
        return list;
    }

    /**
     * 根据表的信息获取外键相关列的表示（catalog.schema.tableName.columnName），key为被引用的主键列名
     * @param dmd 数据库元信息
     * @param table 表
     * @return 外键相关列的表示
     * @throws SQLException JDBC 访问数据库引发的异常
     */
    private Map<String, List<String>> getForeignRelevanceList(DatabaseMetaData dmd, MetaData table)
            throws SQLException {
        // Exported keys are the foreign keys in other tables that reference this table.
        ResultSet fkrs = dmd.getExportedKeys(table.getCatalog(), table.getSchema(), table.getTableName());
        Map<String, List<String>> fkNames = new HashMap<String, List<String>>(8);

        while(fkrs.next()) {
            StringBuilder sb = new StringBuilder();
            String s;
            // A null catalog or schema is left out, so no empty parts appear. For example, catalog
            // null, schema "app", table "orders" and column "user_id" give "app.orders.user_id".
            if ((s = fkrs.getString("FKTABLE_CAT")) != null) {
                sb.append(s).append('.');
            }
            if ((s = fkrs.getString("FKTABLE_SCHEM")) != null) {
                sb.append(s).append('.');
            }
            sb.append(fkrs.getString("FKTABLE_NAME")).append('.');
            sb.append(fkrs.getString("FKCOLUMN_NAME"));
            // Grouped by the referenced column, so one key can list several referencing columns.
            String key = fkrs.getString("PKCOLUMN_NAME");
            List<String> list = fkNames.get(key);
            if (list == null) {
                list = new ArrayList<String>();
                fkNames.put(key, list);
            }
            list.add(sb.toString());
        }
        fkrs.close();
        return fkNames;
    }

    /**
     * 获取主键列表，不允许复合主键
     * @param dmd 数据库元信息
     * @param table 表
     * @return 主键名称的列表
     * @throws SQLException JDBC 访问数据库引发的异常
     * @throws GeneratorException 生成失败，复合主键
     */
    private Set<String> getPrimaryKeyList(DatabaseMetaData dmd, MetaData table)
            throws SQLException {
        ResultSet pkrs = dmd.getPrimaryKeys(table.getCatalog(), table.getSchema(), table.getTableName());
        Set<String> pkNames = new HashSet<String>(1);

        while(pkrs.next()) {
            // A second key row means a composite key, which throws. A table with no primary key
            // gets an empty set, so none of its columns is marked as a primary key.
            if (pkNames.size() > 0) {
                throw new GeneratorException("生成失败，针对复合主键的表暂未作处理！表名称："+
                        table.getTableName());
            }
            pkNames.add(pkrs.getString("COLUMN_NAME"));
        }
        pkrs.close();
        return pkNames;
    }

    /**
     * 获取连接，失败则抛出异常
     * @return 连接
     */
    private Connection getConnection() {
        try {
            // The properties carry the user, password and any extra parameters set on the
            // Configuration.
            return DriverManager.getConnection(config.getDburl(), config.getJdbcParam());
        } catch (Exception e) {
            // Any exception from the driver manager is wrapped, with the original kept as the
            // cause.
            throw new ConfigurationException("数据库连接失败，可能是网络问题或连接信息配置有误！", e);
        }
    }
}
