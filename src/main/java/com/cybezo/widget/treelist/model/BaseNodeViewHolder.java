package com.cybezo.widget.treelist.model;

import android.content.Context;
import android.view.View;

/**
 * Makes the row view of one tree node. AndroidTreeView creates one per node through the
 * (Context) constructor.
 */
public abstract class BaseNodeViewHolder<E> {
    protected final Context context;

    public BaseNodeViewHolder(Context context) {
        this.context = context;
    }

    public abstract View createNodeView(TreeNode node, E value);
}
