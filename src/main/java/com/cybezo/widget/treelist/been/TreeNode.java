package com.cybezo.widget.treelist.been;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a MultiTree: its value, its children and how deep it lies (the root is level 0).
 */
public class TreeNode<V> {
    final MultiTree<V> tree;
    V value;
    TreeNode<V> parent;
    List<TreeNode<V>> children = new ArrayList<TreeNode<V>>();
    boolean expanded;
    int level;

    TreeNode(MultiTree<V> tree, V value, TreeNode<V> parent, boolean expanded) {
        this.tree = tree;
        this.value = value;
        this.parent = parent;
        this.expanded = expanded;
        this.level = parent == null ? 0 : parent.level + 1;
    }

    TreeNode(MultiTree<V> tree, V value, TreeNode<V> parent) {
        this(tree, value, parent, false);
    }
}
