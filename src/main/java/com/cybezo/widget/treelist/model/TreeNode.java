/*
 * Builds the tree the tree view shows: each node keeps its value, a link to its parent, its
 * children in the order they were added, and expanded and selected flags that the view and its
 * callers read and set.
 */
package com.cybezo.widget.treelist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree AndroidTreeView shows: a value and its child nodes. The root (level 0) is
 * not shown.
 */
public class TreeNode {
    private final Object value;
    TreeNode parent;
    final List<TreeNode> children = new ArrayList<TreeNode>();
    boolean expanded;
    private boolean selected;

    public TreeNode(Object value) {
        this.value = value;
    }

    public static TreeNode root() {
        return new TreeNode(null);
    }

    public void addChildren(TreeNode... nodes) {
        for (TreeNode node : nodes) {
            // Level is worked out from this parent link, so a node not yet added anywhere reads as
            // level 0.
            node.parent = this;
            children.add(node);
        }
    }

    public Object getValue() {
        return value;
    }

    public int getLevel() {
        // Walks up the parents on every call: the root gives 0, its child 1, and a grandchild 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
