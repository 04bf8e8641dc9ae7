package com.cybezo.sort;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * An order of a list by a field of its entries; subclasses say what that field is for an entry.
 */
public abstract class Sort<T> {

    public enum Type {
        name
    }

    public enum Order {
        asc, desc
    }

    protected final Type type;
    protected final Order order;

    public Sort(Type type, Order order) {
        this.type = type;
        this.order = order;
    }

    /**
     * The text the entry is sorted by.
     */
    protected abstract String getValue(T item);

    public Comparator<T> getComparator() {
        final Collator collator = Collator.getInstance(Locale.CHINA);
        return new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                int result = collator.compare(String.valueOf(getValue(a)), String.valueOf(getValue(b)));
                return order == Order.asc ? result : -result;
            }
        };
    }
}
