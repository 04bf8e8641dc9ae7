package com.cybezo.orm.common;

/**
 * A part of a query handed to CybezoDBHelper.query: a WhereCondition (which rows) or a
 * QueryCondition (order and limit).
 */
public interface Condition {
}
