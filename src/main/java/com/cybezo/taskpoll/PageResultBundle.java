package com.cybezo.taskpoll;

/**
 * What is known of a paged list before its pages are loaded: how many entries there are and the
 * page size (so count / pageSize pages, rounded up, are to be loaded), the result already at hand
 * and whether it changed.
 */
public class PageResultBundle<T> {
    public final int count;
    public final int pageSize;
    public final T result;
    public final boolean changed;

    public PageResultBundle(int count, int pageSize, T result, boolean changed) {
        this.count = count;
        this.pageSize = pageSize;
        this.result = result;
        this.changed = changed;
    }
}
