package com.cybezo.orm.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cybezo.baseutils.ConstValues;
import com.cybezo.orm.egeiodao.BaseTableBean;
import com.cybezo.orm.egeiodao.ContactTableBean;
import com.cybezo.orm.egeiodao.DepartmentTableBean;
import com.cybezo.orm.egeiodao.EncryptRepretationTableBeen;
import com.cybezo.orm.egeiodao.FileItemTableBean;
import com.cybezo.orm.egeiodao.FolderItemTableBean;
import com.cybezo.orm.egeiodao.LocalHosTableBean;
import com.cybezo.orm.egeiodao.MessageTableBean;
import com.cybezo.orm.egeiodao.OfflineTableBean;
import com.cybezo.orm.egeiodao.Property;
import com.cybezo.orm.egeiodao.UserDetailTableBean;

import java.sql.SQLException;
import java.util.List;

/**
 * Access to the app database (ConstValues.DB_NAME). init opens one shared database for the whole
 * process; every helper instance works on it. Inserts replace a row with the same primary key.
 */
public class CybezoDBHelper {

    private static final int DB_VERSION = 2;

    private static final BaseTableBean[] TABLES = new BaseTableBean[]{
            new FolderItemTableBean(), new FileItemTableBean(), new ContactTableBean(),
            new DepartmentTableBean(), new MessageTableBean(), new OfflineTableBean(),
            new LocalHosTableBean(), new UserDetailTableBean(), new EncryptRepretationTableBeen()};

    private static SQLiteOpenHelper openHelper;

    public static synchronized void init(Context context) {
        if (openHelper == null) {
            openHelper = new SQLiteOpenHelper(context.getApplicationContext(), ConstValues.DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (BaseTableBean table : TABLES) {
                        db.execSQL(createTableSql(table));
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // The tables only cache server data, so they are built again.
                    for (BaseTableBean table : TABLES) {
                        db.execSQL("DROP TABLE IF EXISTS " + table.getTableName());
                    }
                    onCreate(db);
                }
            };
        }
    }

    /**
     * CREATE TABLE from the bean's columns: String as TEXT, numbers and flags as INTEGER.
     */
    static String createTableSql(BaseTableBean table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.getTableName()).append(" (");
        List<Property> properties = table.getAllProperties();
        for (int i = 0; i < properties.size(); i++) {
            Property property = properties.get(i);
            sql.append(i > 0 ? ", " : "").append(property.columnName)
                    .append(property.type == String.class ? " TEXT" : " INTEGER")
                    .append(property.primaryKey ? " PRIMARY KEY" : "");
        }
        return sql.append(")").toString();
    }

    public CybezoDBHelper(Context context) {
        init(context);
    }

    private SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }

    /**
     * Rows of a table, or of a SELECT given in place of the table name. WhereConditions are all
     * applied (null ones are skipped); a QueryCondition adds the order and the limit.
     */
    public Cursor query(String table, Condition... conditions) {
        WhereCondition where = new WhereCondition();
        QueryCondition query = new QueryCondition();
        for (Condition condition : conditions) {
            if (condition instanceof WhereCondition) {
                where.and((WhereCondition) condition);
            } else if (condition instanceof QueryCondition) {
                query = (QueryCondition) condition;
            }
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ")
                .append(table.trim().contains(" ") ? "(" + table + ")" : table);
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(where.getSelection());
        }
        if (query.getOrderBy() != null) {
            sql.append(" ORDER BY ").append(query.getOrderBy());
        }
        if (query.getLimit() != null) {
            sql.append(" LIMIT ").append(query.getLimit());
        }
        return getDatabase().rawQuery(sql.toString(), where.getArgs());
    }

    /**
     * The new row id, or -1 on failure.
     */
    public long insert(String table, ContentValues values) {
        return getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Inserts all rows in one transaction. The number of rows, or -1 when one of them fails (then
     * none is kept).
     */
    public int insertAll(String table, List<ContentValues> valuesList) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (ContentValues values : valuesList) {
                if (db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                    return -1;
                }
            }
            db.setTransactionSuccessful();
            return valuesList.size();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when at least one row was deleted. A null or empty condition deletes every row.
     */
    public boolean delete(String table, WhereCondition condition) {
        String selection = condition != null ? condition.getSelection() : null;
        String[] args = condition != null ? condition.getArgs() : null;
        return getDatabase().delete(table, selection, args) > 0;
    }

    public void clearTable(String table) {
        getDatabase().delete(table, null, null);
    }

    public void execSQL(String sql) throws SQLException {
        try {
            getDatabase().execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }
}
