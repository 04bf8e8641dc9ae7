package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybezo.model.item.EncryptRepretation;

import java.util.ArrayList;
import java.util.List;

public class EncryptRepretationTableBeen extends BaseTableBean {

    public static ContentValues toContentValues(EncryptRepretation repretation) {
        ContentValues values = new ContentValues();
        values.put(EncryptRepretationTableBeen$Properties.fileVersionKeyProperty.columnName, repretation.fileVersionKey);
        values.put(EncryptRepretationTableBeen$Properties.passwordProperty.columnName, repretation.password);

        return values;
    }

    public static EncryptRepretation fromCursor(Cursor cursor) {
        EncryptRepretation encryptRepretation = new EncryptRepretation();

        encryptRepretation.fileVersionKey = cursor.getString(EncryptRepretationTableBeen$Properties.fileVersionKeyProperty.ordinal);
        encryptRepretation.password = cursor.getString(EncryptRepretationTableBeen$Properties.passwordProperty.ordinal);

        return encryptRepretation;
    }

    @Override
    public String getTableName() {
        return "ENCRYPTREPRETATION";
    }

    @Override
    public List<Property> getAllProperties() {
        List<Property> list = new ArrayList<>();
        list.add(EncryptRepretationTableBeen$Properties.fileVersionKeyProperty);
        list.add(EncryptRepretationTableBeen$Properties.passwordProperty);
        return list;
    }
}
