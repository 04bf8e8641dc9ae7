package com.cybezo.orm.dao;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 创建table的辅助类
 */
public class BaseDao$CreateSqlBuilder {
    private ArrayList<Property> properties = new ArrayList<>();
    private String tableName;

    public BaseDao$CreateSqlBuilder(String tablename) {
        this.tableName = tablename;
    }

    public BaseDao$CreateSqlBuilder addProperty(Property property) {
        properties.add(property);
        return this;
    }

    /**
     * Unlisted types give an empty string, which leaves the column with no declared type. Boolean
     * shares INTEGER with Integer.
     */
    public String sqlTypeOf(Class type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == Integer.class) {
            return "INTEGER";
        } else if (type == Long.class) {
            return "BIGINT";
        } else if (type == Boolean.class) {
            return "INTEGER";
        } else if (type == int.class) {
            return "INT";
        }

        return "";
    }

    /**
     * Sorts the stored list in place by ordinal, so column order follows ordinals rather than the
     * order of addProperty calls. DAOs read and bind by that position.
     */
    public String toSql(boolean isIfNotExists) {
        Collections.sort(properties, new BaseDao$CreateSqlBuilder$1(this));

        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(isIfNotExists ? "IF NOT EXISTS " : "");
        // Table and column names are single-quoted. Example output: CREATE TABLE 'DEPARTMENT'
        // ('_id' BIGINT PRIMARY KEY,'NAME' TEXT,...);
        builder.append("'").append(tableName).append("' (");
        int propertySize = properties.size();
        for (int i = 0; i < propertySize; i++) {
            Property property = properties.get(i);
            builder.append("'").append(property.columnName).append("' ");//-- 列名

            //column type
            final String sqlType = sqlTypeOf(property.type);
            builder.append(sqlType).append(property.primaryKey ? " PRIMARY KEY" : "");//是否是PK

            //字段分隔符
            if (i < propertySize - 1) {
                builder.append(",");
            }
        }
        builder.append(");");
        return builder.toString();
    }
}
