/*
 * Maps a java.sql.Types code to the Java class that a generated field should use. The code is
 * first resolved to a JDBCType enum constant, and then a switch picks the class. The
 * onlyCommonTypes flag widens TINYINT and SMALLINT to Integer and REAL to Double. NUMERIC and
 * DECIMAL choose their class by size and scale. A code with no mapping raises
 * UnknowJdbcTypeException.
 */
package com.dalvilix.mybatis.util.generator.core.type;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.Date;

/**
 * 根据JdbcType类型，查找适合的Java类型。
 */
public class JdbcTypeConversion {

    /**
     * Passes -1 for both size and scale, so NUMERIC and DECIMAL always map to BigDecimal through
     * this overload.
     */
    public static Class<?> convert(int jdbcType, boolean onlyCommonTypes) {
        return convert(jdbcType, -1, -1, onlyCommonTypes);
    }

    public static Class<?> convert(int jdbcType, int size, int decimalDigits, boolean onlyCommonTypes) {
        JDBCType type;
        try {
            // JDBCType.valueOf(int) throws IllegalArgumentException for a code that matches no
            // enum constant. That exception is rethrown as the generator's own exception, with the
            // raw number in its message.
            type = JDBCType.valueOf(jdbcType);
        } catch (IllegalArgumentException e) {
            throw new UnknowJdbcTypeException("未知的JDBC类型[" + jdbcType + "]。");
        }
        switch (type) {
            // 数值类型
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
                // Whole numbers with 1 to 18 digits fit in a long. For example, DECIMAL(12,0)
                // gives Long and DECIMAL(9,0) gives Integer. DECIMAL(19,0), DECIMAL(10,2) and the
                // unknown size -1 all give BigDecimal.
                if (size > 0 && size < 19 && decimalDigits == 0) {
                    if (size >= 10) {
                        return Long.class;
                    } else {
                        return Integer.class;
                    }
                } else {
                    return BigDecimal.class;
                }

            // 字符串类型
            case CHAR:
            case VARCHAR:
            case LONGVARCHAR:
                return String.class;

            // 时间类型
            case DATE:
            case TIME:
            case TIMESTAMP:
                return Date.class;

            // 二进制类型
            case BINARY:
            case VARBINARY:
            case LONGVARBINARY:
                return byte[].class;

            // 其他类型
            case NULL:
                return Object.class;
            case OTHER:
                return Object.class;
            case JAVA_OBJECT:
                return Object.class;
            case DISTINCT:
                return Object.class;
            case STRUCT:
                return Object.class;
            case ARRAY:
                return Object.class;
            case BLOB:
                return byte[].class;
            case CLOB:
                return String.class;
            case REF:
                return Object.class;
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
            // Reached by enum constants that have no case above, such as ROWID or SQLXML. Here the
            // message shows the constant's name rather than its number.
            default:
                throw new UnknowJdbcTypeException("未知的JDBC类型[" + JDBCType.valueOf(jdbcType) + "]。");
        }

    }

    private JdbcTypeConversion() {
    }

}
