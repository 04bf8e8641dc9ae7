/*
 * Maps EncryptRepretation objects to and from rows of the ENCRYPTREPRETATION table.
 * toContentValues builds insert values keyed by column names, and fromCursor reads a row back by
 * column index. Both use the two Property descriptors as the single source of column names and
 * positions.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybezo.model.item.EncryptRepretation;

import java.util.ArrayList;
import java.util.List;

public class EncryptRepretationTableBeen extends BaseTableBean {

    public static class Properties {
        /**
         * The ordinal doubles as the cursor column index. The true flag is set on this column
         * only.
         */
        public static final Property fileVersionKeyProperty = new Property(0, String.class, "fileVersionKey", true, "FILEVERSIONKEY");
        public static final Property passwordProperty = new Property(1, String.class, "password", false, "PASSWORD");
    }

    public static ContentValues toContentValues(EncryptRepretation repretation) {
        ContentValues values = new ContentValues();
        values.put(Properties.fileVersionKeyProperty.columnName, repretation.fileVersionKey);
        values.put(Properties.passwordProperty.columnName, repretation.password);

        return values;
    }

    public static EncryptRepretation fromCursor(Cursor cursor) {
        EncryptRepretation encryptRepretation = new EncryptRepretation();

        // Reading by ordinal assumes the query returns FILEVERSIONKEY at index 0 and PASSWORD at
        // index 1, so a different column order would swap or break the fields.
        encryptRepretation.fileVersionKey = cursor.getString(Properties.fileVersionKeyProperty.ordinal);
        encryptRepretation.password = cursor.getString(Properties.passwordProperty.ordinal);

        return encryptRepretation;
    }

    @Override
    public String getTableName() {
        // Must match the table name the service passes to dbHelper.
        return "ENCRYPTREPRETATION";
    }

    @Override
    public List<Property> getAllProperties() {
        // List order follows the ordinals, so column 0 comes first.
        List<Property> list = new ArrayList<>();
        list.add(Properties.fileVersionKeyProperty);
        list.add(Properties.passwordProperty);
        return list;
    }
}
