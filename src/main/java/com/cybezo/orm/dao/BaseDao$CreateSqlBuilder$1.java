package com.cybezo.orm.dao;

import de.greenrobot.dao.Property;

import java.util.Comparator;

/**
 * Orders properties by their ordinal.
 */
class BaseDao$CreateSqlBuilder$1 implements Comparator {
    final BaseDao$CreateSqlBuilder builder;

    BaseDao$CreateSqlBuilder$1(BaseDao$CreateSqlBuilder builder) {
        this.builder = builder;
    }

    /**
     * Ascending by ordinal. Equal ordinals compare as 0, so the stable Collections.sort keeps
     * their insertion order.
     */
    public int compareByOrder(Property lhs, Property rhs) {
        return lhs.ordinal < rhs.ordinal ? -1 : lhs.ordinal > rhs.ordinal ? 1 : 0;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareByOrder((Property) obj, (Property) obj1);
    }
}
