/*
 * Reads database metadata for the table patterns a Configuration registers and turns it into lists
 * of MetaData grouped by module name. analysisTables opens one connection and walks each pattern,
 * listing the matching tables. For each table it gathers the primary key, the foreign keys that
 * reference it and the ignored columns, then builds Column objects. The connection is closed in
 * the finally block whether the analysis succeeds or throws.
 */
package com.dalvilix.base.util.generator.core.conf;

import com.dalvilix.base.util.generator.core.exception.GeneratorException;
import com.dalvilix.base.util.generator.core.type.JdbcTypeConversion;
import com.dalvilix.base.util.generator.core.util.StringUtility;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 执行逆向工程的上下文信息，根据配置文件进行数据库的读取
 */
public class Context {

	private Configuration config;
	
	/**
	 * 传入配置信息，声明一个操作上下文
	 * @param config 配置信息
	 */
	public Context(Configuration config) {
		this.config = config;
	}
	
	/**
	 * 分析数据库相关表
	 * @throws SQLException 
	 */
	public Map<String, List<MetaData>> analysisTables() throws SQLException {
		Connection conn = getConnection();
		try {
			DatabaseMetaData dmd = conn.getMetaData();
			Map<String, List<MetaData>> tables = new HashMap<>();
			
			for(Map.Entry<DbFullName, String> entry : config.getTableClassifies().entrySet()) {
				String module = entry.getValue();
				DbFullName t = entry.getKey();
				
				// A module gets its list even when its pattern matches no table, so it appears
				// with an empty list. Patterns that share a module add to one list.
				List<MetaData> list = tables.get(module);
				if(list == null) {
					list = new ArrayList<>();
					tables.put(module, list);
				}
				
				// Name and types are passed as null, so every object in the catalog and schema is
				// listed and the regex filters afterwards. For example, "t_user.*" accepts
				// "t_user_role" but not "x_t_user".
				ResultSet rs = dmd.getTables(t.getCatalog(), t.getSchema(), null, null);
				while(rs.next()) {
					
					String tableName = rs.getString("TABLE_NAME");
					if(!tableName.matches(t.getNameReg())) {
						continue;
					}
					
					System.out.println("找到一张可以生成的表：" + tableName);
					
					// 表对象
					String tableType = rs.getString("TABLE_TYPE");
					
					TableMetaData table;
					
					// Only TABLE, VIEW and SYNONYM are handled; any other reported type, such as
					// "SYSTEM TABLE", stops the whole analysis with UnknowTableTypeException.
					if("TABLE".equals(tableType)) {
						table = new TableMetaData();
					} else if("VIEW".equals(tableType)) {
						table = new ViewMetaData();
					} else if("SYNONYM".equals(tableType)) {
						table = new SynonymMetaData();
					} else {
						throw new UnknowTableTypeException("未知的表类型：" + tableType);
					}
					
					list.add(table);
					
					table.setModuleName(module);
					table.setCatalog(rs.getString("TABLE_CAT"));
					table.setSchema(rs.getString("TABLE_SCHEM"));
					table.setTableName(tableName, config.getIgnoreTableNamePrefix(), config.getIgnoreTableNameSuffix());
					table.setTableComment(StringUtility.nvl(rs.getString("REMARKS"), "(none-javadoc)"));
					
					// 根据表信息，获取其列信息
					ResultSet colrs = dmd.getColumns(table.getCatalog(), table.getSchema(), table.getTableName(), null);
					
					// 本表主键列名称list
					Set<String> pkNames = getPrimaryKeyList(dmd, table);
					
					// 引用本表列的外键列，按本表列名称分组
					Map<String, List<String>> fkNames = getForeignRelevanceList(dmd, table);
					
					// Columns named here are skipped below before any Column is built.
					List<String> ignoreCol = getIgnoreColumn(table);
					
					// 遍历列获取表信息
					while(colrs.next()) {
						
						String colName = colrs.getString("COLUMN_NAME");
						if(ignoreCol.contains(colName)) {
							continue;
						}
						
						// 列对象
						Column col = new Column();
						
						col.setCatalog(colrs.getString("TABLE_CAT"));
						col.setSchema(colrs.getString("TABLE_SCHEM"));
						col.setTableName(colrs.getString("TABLE_NAME"));
						col.setColumnName(colName);
						col.setDataTypeName(colrs.getString("TYPE_NAME"));
						col.setColumnSize(colrs.getInt("COLUMN_SIZE"));
						col.setDecimalDigits(colrs.getInt("DECIMAL_DIGITS"));
						// Only columnNullable counts as nullable; columnNoNulls and
						// columnNullableUnknown both give false.
						col.setNullable(colrs.getInt("NULLABLE") == DatabaseMetaData.columnNullable);
						col.setColumnComment(colrs.getString("REMARKS"));
						// Only "YES" marks the column as auto-increment; "NO" or an empty value
						// gives false.
						col.setAutoincrement("YES".equals(colrs.getString("IS_AUTOINCREMENT")));
						col.setPrimaryKey(pkNames.contains(col.getColumnName()));
						col.setJavaType(JdbcTypeConversion.convert(
								colrs.getInt("DATA_TYPE"),
								col.getColumnSize(),
								col.getDecimalDigits(),
								config.isOnlyCommonType()
						));
						
						// Attaches the "table.column" names of any foreign keys that reference
						// this column.
						List<String> fkNs = fkNames.get(col.getColumnName());
						if(fkNs != null) {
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
			conn.close();
		}
	}
	
	/**
	 * Merges the ignore lists of all entries whose catalog and schema pass
	 * StringUtility.stringIsNullOrEquals against the table and whose regex matches the full table
	 * name. Repeated names do not change the contains checks in analysisTables.
	 */
	private List<String> getIgnoreColumn(MetaData table) {
		List<String> list = new ArrayList<>();
		for(Map.Entry<DbFullName, List<String>> entry : config.getIgnoreColumns().entrySet()) {
			DbFullName tf = entry.getKey();
			
			boolean catalogMatch = StringUtility.stringIsNullOrEquals(tf.getCatalog(), table.getCatalog());
			boolean schemaMatch = StringUtility.stringIsNullOrEquals(tf.getSchema(), table.getSchema());
			
			if(catalogMatch && schemaMatch && table.getTableName().matches(tf.getNameReg())) {
				list.addAll(entry.getValue());
			}
		}
		
		return list;
	}

	/**
	 * 获取外键关联的数据列，格式为：外键表.外键列<br />
	 * xxx.xxx.[外键表名].[外键列名]
	 */
	private Map<String, List<String>> getForeignRelevanceList(DatabaseMetaData dmd, MetaData table)
			throws SQLException {
		ResultSet fkrs = dmd.getExportedKeys(table.getCatalog(), table.getSchema(), table.getTableName());
			
		Map<String, List<String>> fkNames = new HashMap<>(8);
		while(fkrs.next()) {
			String s;
			StringBuilder sb = new StringBuilder();
			// Catalog and schema are added only when the driver reports them, so a reference reads
			// "cat.schem.order_item.user_id" or just "order_item.user_id".
			if((s = fkrs.getString("FKTABLE_CAT")) != null) {
				sb.append(s).append('.');
			}
			if((s = fkrs.getString("FKTABLE_SCHEM")) != null) {
				sb.append(s).append('.');
			}
			sb.append(fkrs.getString("FKTABLE_NAME")).append('.');
			sb.append(fkrs.getString("FKCOLUMN_NAME"));

			// Groups entries by this table's referenced column, so analysisTables can look them up
			// by its own column name.
			String key = fkrs.getString("PKCOLUMN_NAME");
			List<String> list = fkNames.get(key);
			if(list == null) {
				list = new ArrayList<>();
				fkNames.put(key, list);
			}
			
			list.add(sb.toString());
		}
		fkrs.close();
		return fkNames;
	}

	/**
	 * 获取本表的主键名称
	 */
	private Set<String> getPrimaryKeyList(DatabaseMetaData dmd, MetaData table)
			throws SQLException {
		ResultSet pkrs = dmd.getPrimaryKeys(table.getCatalog(), table.getSchema(), table.getTableName());
		
		// 本表主键列名称list
		Set<String> pkNames = new HashSet<>(1);
		while(pkrs.next()) {
			// A second key row means a composite key, which aborts the whole run. A table without
			// a primary key yields an empty set, so no column is marked as a key.
			if(!pkNames.isEmpty()) {
				throw new GeneratorException("生成失败，针对复合主键的表暂未作处理！表名称：" + table.getTableName());
			}
			
			pkNames.add(pkrs.getString("COLUMN_NAME"));
		}
		pkrs.close();
		return pkNames;
	}

	/**
	 * Loads the driver class by name, then connects with the URL and jdbcParam, which hold user,
	 * password and any added parameters. Any failure, including a missing driver class, is
	 * rethrown as ConfigurationException with its cause kept. No throws clause lists it, so it is
	 * unchecked.
	 */
	private Connection getConnection() {
		try {
			Class.forName(config.getDbdriver());
			return DriverManager.getConnection(
					config.getDburl(), 
					config.getJdbcParam()
			);
		} catch (Exception e) {
			throw new ConfigurationException("数据库连接失败，可能是网络问题或连接信息配置有误！", e);
		}
	}
}
