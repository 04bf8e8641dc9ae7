/*
 * Stores and looks up encrypted password records in the ENCRYPTREPRETATION table through the
 * inherited dbHelper. insert builds an EncryptRepretation and writes it via
 * EncryptRepretationTableBeen.toContentValues. findByFileVersionKey queries by key and maps a row
 * back with fromCursor. One process-wide instance is shared.
 */
package com.cybezo.orm.service;

import android.content.Context;
import android.database.Cursor;

import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.EncryptRepretationTableBeen;

public class EncryptRepretationService extends BaseService {

    private static EncryptRepretationService instance;

    protected EncryptRepretationService(Context context) {
        super(context);
    }


    /**
     * Lazy singleton: the context of the first call is kept, and later context arguments are
     * ignored.
     */
    public static synchronized EncryptRepretationService getInstance(Context context) {
        if (instance == null) {
            instance = new EncryptRepretationService(context);
        }
        return instance;
    }

    public void clearTable() {
        dbHelper.clearTable("ENCRYPTREPRETATION");
    }

    /**
     * The password is stored exactly as given. EncryptRepretation.decryptPassword expects the
     * URL-safe Base64 form.
     */
    public void insert(String fileVersionKey, String password) {
        EncryptRepretation enc = new EncryptRepretation();
        enc.fileVersionKey = fileVersionKey;
        enc.password = password;

        dbHelper.insert("ENCRYPTREPRETATION", EncryptRepretationTableBeen.toContentValues(enc));
    }

    /**
     * Returns only the first matching row when a key has duplicates, and null when none match.
     */
    public EncryptRepretation findByFileVersionKey(String fileVersionKey) {
        WhereCondition where = new WhereCondition().eq(EncryptRepretationTableBeen.Properties.fileVersionKeyProperty.columnName, fileVersionKey);
        Cursor cursor = dbHelper.query("ENCRYPTREPRETATION", where);
        try {
            if (cursor.moveToNext()) {
                return EncryptRepretationTableBeen.fromCursor(cursor);
            }

            return null;
        } finally {
            // Runs after the return value is built, so the cursor is closed on every path.
            cursor.close();
        }
    }
}
