package com.cybezo.orm.common;

import com.cybezo.orm.egeiodao.Property;

/**
 * ORDER BY and LIMIT of a query. Each orderBy adds one more sort key after the earlier ones.
 */
public class QueryCondition implements Condition {

    private final StringBuilder orderBy = new StringBuilder();

    private int limit = -1;

    public QueryCondition orderBy(Property property, ORDER order) {
        if (orderBy.length() > 0) {
            orderBy.append(", ");
        }
        orderBy.append(property.columnName).append(' ').append(order.name());
        return this;
    }

    public QueryCondition limit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * The ORDER BY terms, or null when none was given.
     */
    public String getOrderBy() {
        return orderBy.length() > 0 ? orderBy.toString() : null;
    }

    /**
     * The row limit, or null when none was given.
     */
    public String getLimit() {
        return limit >= 0 ? String.valueOf(limit) : null;
    }
}
