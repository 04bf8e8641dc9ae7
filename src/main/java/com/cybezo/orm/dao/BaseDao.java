package com.cybezo.orm.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public abstract class BaseDao<T, k> extends AbstractDao<T, k> {
    public BaseDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Returns the first entity whose primary key property matches the value, or null.
     */
    public T findFirst(Property key, Object value) {
        // Only primary-key properties are accepted; a null or non-key property returns null
        // without running a query.
        if (key == null || !key.primaryKey) {
            return null;
        }
        final WhereCondition condition = key.eq(value);
        final List<T> resultList = queryBuilder().where(condition).build().list();
        // A null or empty result list also gives null. With several matches, the first in list
        // order wins.
        return resultList != null && resultList.size() > 0 ? resultList.get(0) : null;
    }
}
