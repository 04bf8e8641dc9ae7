/*
 * Gives greenDAO entity DAOs a primary-key lookup and a builder that turns Property descriptors
 * into a CREATE TABLE statement. findFirst runs one equality query through the inherited query
 * builder. CreateSqlBuilder collects properties in any order, sorts them by ordinal with
 * OrdinalComparator, and maps each Java type to a SQLite column type. The column order in the
 * emitted SQL therefore matches the ordinals the subclasses use to read cursors and bind
 * statements.
 */
package com.cybezo.orm.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseDao<T, k> extends AbstractDao<T, k> {
    public BaseDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Returns the first entity whose primary key property matches the value, or null.
     */
    public T findFirst(Property key, Object value) {
        // A property not flagged as primary key gives null without touching the database, so this
        // only looks up by key.
        if (key == null || !key.primaryKey) {
            return null;
        }
        final WhereCondition condition = key.eq(value);
        final List<T> resultList = queryBuilder().where(condition).build().list();
        // An empty result gives null rather than throwing.
        return resultList != null && resultList.size() > 0 ? resultList.get(0) : null;
    }

    /**
     * 创建table的辅助类
     */
    public static class CreateSqlBuilder {
        private ArrayList<Property> properties = new ArrayList<>();
        private String tableName;

        public CreateSqlBuilder(String tablename) {
            this.tableName = tablename;
        }

        public CreateSqlBuilder addProperty(Property property) {
            properties.add(property);
            return this;
        }

        /**
         * Boxed Integer and Boolean both give INTEGER while primitive int gives INT; any other
         * class, such as Double, falls through to an empty string and the column is emitted with
         * no type.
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

        public String toSql(boolean isIfNotExists) {
            // Sorting reorders the builder's own list in place, so columns come out by ordinal
            // whatever order addProperty was called in; the stable sort keeps equal ordinals in
            // insertion order.
            Collections.sort(properties, new OrdinalComparator(this));

            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ");
            builder.append(isIfNotExists ? "IF NOT EXISTS " : "");
            // For DEPARTMENT with isIfNotExists true this starts CREATE TABLE IF NOT EXISTS
            // 'DEPARTMENT' ( and the loop then adds '_id' BIGINT PRIMARY KEY,'NAME' TEXT and so
            // on.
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

        /**
         * Orders properties by their ordinal.
         */
        class OrdinalComparator implements Comparator {
            final CreateSqlBuilder builder;

            OrdinalComparator(CreateSqlBuilder builder) {
                this.builder = builder;
            }

            public int compareByOrder(Property lhs, Property rhs) {
                // For ordinals 3 and 7 this returns -1, so the lower ordinal sorts first.
                return lhs.ordinal < rhs.ordinal ? -1 : lhs.ordinal > rhs.ordinal ? 1 : 0;
            }

            @Override
            public int compare(Object first, Object second) {
                return compareByOrder((Property) first, (Property) second);
            }
        }
    }
}
