/*
 * Maps a java.sql.Types code, plus optional column size and scale, to the Java class used for that
 * column. The int code is first resolved to a JDBCType constant, then a switch picks the class;
 * the onlyCommonTypes flag widens TINYINT and SMALLINT to Integer and REAL to Double.
 */
package com.dalvilix.base.util.generator.core.type;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.Date;

/**
 * JDBC 类型转换器
 * 
 */
public class JdbcTypeConversion {

	public static Class<?> convert(int jdbcType, boolean onlyCommonTypes) {
		// Passes -1 for size and scale, so NUMERIC and DECIMAL always map to BigDecimal through
		// this overload.
		return convert(jdbcType, -1, -1, onlyCommonTypes);
	}
	
	public static Class<?> convert(int jdbcType, int size, int decimalDigits, boolean onlyCommonTypes) {		
		JDBCType type;
		try {
			// JDBCType.valueOf rejects codes it has no constant for; that is rethrown as the
			// framework's unknown-type exception.
			type = JDBCType.valueOf(jdbcType);
		} catch (IllegalArgumentException e) {
			throw new UnknowJdbcTypeException("未知的JDBC类型[" + jdbcType + "]。");
		}
		
		switch (type) {
		case BIT:
			return Boolean.class;
		case TINYINT:
			return onlyCommonTypes ? Integer.class : Byte.class;
		case SMALLINT:
			return onlyCommonTypes ? Integer.class : Short.class;
		case INTEGER:
			return Integer.class;
		case BIGINT:
			return Long.class;
		case FLOAT:
			return Double.class;
		case REAL:
			return onlyCommonTypes ? Double.class : Float.class;
		case DOUBLE:
			return Double.class;
		case NUMERIC:
		case DECIMAL:
			// Whole numbers with fewer than 19 digits fit a long and fewer than 10 fit an int:
			// size 12 scale 0 gives Long, size 9 scale 0 gives Integer, while size 19 or any
			// nonzero scale gives BigDecimal.
			if (size > 0 && size < 19 && decimalDigits == 0) {
				if (size >= 10) {
					return Long.class;
				} else {
					return Integer.class;
				}
			} else {
				return BigDecimal.class;
			}
		case CHAR:
		case VARCHAR:
		case LONGVARCHAR:
			return String.class;
		case DATE:
		case TIME:
		case TIMESTAMP:
			return Date.class;
		case BINARY:
		case VARBINARY:
		case LONGVARBINARY:
			return byte[].class;
		case NULL:
		case OTHER:
		case JAVA_OBJECT:
		case DISTINCT:
		case STRUCT:
		case ARRAY:
			return Object.class;
		case BLOB:
			return byte[].class;
		case CLOB:
			return String.class;
		case REF:
		case DATALINK:
			return Object.class;
		case BOOLEAN:
			return Boolean.class;
		case NCHAR:
		case NVARCHAR:
		case LONGNVARCHAR:
		case NCLOB:
			return String.class;
		case TIME_WITH_TIMEZONE:
			return OffsetTime.class;
		case TIMESTAMP_WITH_TIMEZONE:
			return OffsetDateTime.class;
		default:
			throw new UnknowJdbcTypeException("未知的JDBC类型[" + JDBCType.valueOf(jdbcType) + "]。");
		}
	}

	private JdbcTypeConversion() {
		
	}

}
