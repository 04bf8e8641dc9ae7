package com.cybezo.orm.egeiodao;

/**
 * One column of a table bean: its position in a full row (ordinal), the Java type of its values,
 * the model field it holds, whether it is the primary key, and its column name.
 */
public class Property {

    public final int ordinal;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    public final String columnName;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }
}
