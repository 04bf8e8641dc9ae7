package com.cybezo.orm.egeiodao;

import java.util.List;

/**
 * A table: its name and its columns in ordinal order. CybezoDBHelper creates the table from them.
 */
public abstract class BaseTableBean {

    public abstract String getTableName();

    public abstract List<Property> getAllProperties();

    /**
     * Joins with ";", the form the beans split back. Null gives "".
     */
    public static String arrayToString(String[] array) {
        StringBuilder builder = new StringBuilder();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    builder.append(";");
                }
                builder.append(array[i]);
            }
        }
        return builder.toString();
    }
}
