/*
 * Gives accessors for one table, view or synonym that Context loads: location, names, type,
 * comment, columns, module and primary key.
 */
package com.dalvilix.base.util.generator.core.conf;

import java.util.List;

public interface MetaData {
	
	String getCatalog();
	
	String getSchema();
	
	String getTableName();
	
	String getFormatTableName();
	
	String getTableType();
	
	String getTableComment();
	
	List<Column> getColumns();
	
	String getModuleName();

	boolean isReadonly();
	
	Column getPrimaryKey();
}
