/*
 * Turns a TreeNode tree into a vertical list of rows, one for each visible node, in depth-first
 * order. getView has to be called first because it makes the row container, and refresh does
 * nothing until it exists. Each refresh rebuilds every row from scratch with a new holder of the
 * default class. So a tap that opens or closes a node redraws the whole list, not just that node's
 * rows.
 */
package com.cybezo.widget.treelist.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cybezo.widget.treelist.model.BaseNodeViewHolder;
import com.cybezo.widget.treelist.model.TreeNode;

/**
 * Shows the tree under an invisible root as nested rows. A row with children opens or closes
 * them when tapped.
 */
public class AndroidTreeView {
    protected final Context context;
    private final TreeNode root;
    /**
     * Needs to be set before getView. If it is unset or the class has no public (Context)
     * constructor, addRows throws IllegalStateException.
     */
    private Class<? extends BaseNodeViewHolder> defaultViewHolder;
    private boolean scrollEnabled = true;
    private boolean animation;
    /**
     * Left, top, right and bottom padding. It reaches the row container only when getView builds
     * it, so a later setPadding has no effect until getView runs again.
     */
    private int[] padding = new int[4];
    private LinearLayout rows;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setDefaultAnimation(boolean animation) {
        this.animation = animation;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setDefaultViewHolder(Class<? extends BaseNodeViewHolder> viewHolder) {
        this.defaultViewHolder = viewHolder;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
    }

    /**
     * A FrameLayout (a ScrollView when scrolling is on) whose one child holds the rows.
     */
    public View getView() {
        // ScrollView is a FrameLayout, so both choices fit the same variable.
        FrameLayout frame = scrollEnabled ? new ScrollView(context) : new FrameLayout(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(padding[0], padding[1], padding[2], padding[3]);
        frame.addView(rows);
        // The first rows come from each node's expanded flag as it stands now.
        refresh();
        return frame;
    }

    /**
     * Opens every node down to the level (the root's children are level 1).
     */
    public void expandLevel(int level) {
        expand(root, level);
        refresh();
    }

    private void expand(TreeNode node, int level) {
        // With level 1, the root (0) and its children (1) become expanded and grandchildren (2)
        // become collapsed. So the grandchildren show as rows, but nothing below them does.
        node.setExpanded(node.getLevel() <= level);
        for (TreeNode child : node.getChildren()) {
            expand(child, level);
        }
    }

    private void refresh() {
        if (rows != null) {
            // Clearing first is needed because addRows only appends; without it every refresh
            // would add a second copy of the list.
            rows.removeAllViews();
            addRows(root);
        }
    }

    private void addRows(TreeNode parent) {
        for (final TreeNode node : parent.getChildren()) {
            BaseNodeViewHolder holder;
            try {
                holder = defaultViewHolder.getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            View nodeView = holder.createNodeView(node, node.getValue());
            bindNodeView(nodeView, node, holder);
            // Only nodes with children get a click listener, so tapping a leaf row does nothing
            // here.
            if (!node.getChildren().isEmpty()) {
                nodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        node.setExpanded(!node.isExpanded());
                        refresh();
                    }
                });
            }
            rows.addView(nodeView);
            // An expanded node's rows go straight after its own row and before its next sibling.
            if (node.isExpanded()) {
                addRows(node);
            }
        }
    }

    /**
     * Called for each row once its view is made.
     */
    protected void bindNodeView(View nodeView, TreeNode node, BaseNodeViewHolder nodeViewHolder) {
    }
}
