package com.cybezo.orm.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a WHERE clause with "?" parameters. eq, notEq, in and and add terms that must all hold;
 * they change this condition and return it. or joins everything so far with another condition.
 */
public class WhereCondition implements Condition {

    private final List<String> terms = new ArrayList<String>();

    private final List<String> args = new ArrayList<String>();

    public WhereCondition eq(String column, Object value) {
        if (value == null) {
            terms.add(column + " IS NULL");
        } else {
            terms.add(column + " = ?");
            args.add(String.valueOf(value));
        }
        return this;
    }

    /**
     * A NULL column counts as not equal.
     */
    public WhereCondition notEq(String column, Object value) {
        if (value == null) {
            terms.add(column + " IS NOT NULL");
        } else {
            terms.add(column + " IS NOT ?");
            args.add(String.valueOf(value));
        }
        return this;
    }

    /**
     * No values give "IN ()", which matches no row.
     */
    public WhereCondition in(String column, Object... values) {
        StringBuilder builder = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            builder.append(i > 0 ? ",?" : "?");
            args.add(String.valueOf(values[i]));
        }
        terms.add(builder.append(')').toString());
        return this;
    }

    public WhereCondition and(WhereCondition condition) {
        if (condition != null && !condition.isEmpty()) {
            terms.add("(" + condition.getSelection() + ")");
            args.addAll(condition.args);
        }
        return this;
    }

    public WhereCondition or(WhereCondition condition) {
        if (condition != null && !condition.isEmpty()) {
            String selection = isEmpty() ? condition.getSelection()
                    : "(" + getSelection() + ") OR (" + condition.getSelection() + ")";
            terms.clear();
            terms.add("(" + selection + ")");
            args.addAll(condition.args);
        }
        return this;
    }

    public boolean isEmpty() {
        return terms.isEmpty();
    }

    /**
     * The clause without the WHERE keyword, or null when there is no term.
     */
    public String getSelection() {
        if (terms.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String term : terms) {
            if (builder.length() > 0) {
                builder.append(" AND ");
            }
            builder.append(term);
        }
        return builder.toString();
    }

    /**
     * The values for the "?" of getSelection, in order.
     */
    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
