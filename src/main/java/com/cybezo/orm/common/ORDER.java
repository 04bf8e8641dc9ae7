package com.cybezo.orm.common;

/**
 * Sort direction of a QueryCondition.orderBy.
 */
public enum ORDER {
    ASC, DESC
}
