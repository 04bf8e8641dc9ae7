/*
 * Holds a tree of values under one root and answers every request by value. Each public method
 * first finds the node whose value equals the argument, using a depth-first search from the root,
 * and then reads or changes that node. The visible list is a pre-order walk that descends only
 * into expanded nodes, so collapsing a node hides its whole subtree from that list. A lookup that
 * finds nothing is a no-op, or returns 0, false or an empty list.
 */
package com.cybezo.widget.treelist.been;

import java.util.ArrayList;
import java.util.List;

public class MultiTree<V> {
    private int counter = 0;

    private TreeNode<V> root;

    public MultiTree(V rootValue, boolean expand) {
        root = new TreeNode(this, rootValue, (TreeNode<V>) null, expand);
    }

    /**
     * Checks the node itself before its children, in child order, so with duplicate values the
     * earliest one in pre-order wins; returns null when no node in the subtree matches.
     */
    private TreeNode<V> findNode(TreeNode<V> node, V value) {
        if(!node.value.equals(value)){
            if (node.children.size() > 0) {
                for (TreeNode<V> child : node.children) {
                    TreeNode<V> match = findNode(child, value);
                    if (match != null) {
                        return match;
                    }
                }
            }
            return null;
        }
        return node;
    }

    /**
     * Adds each reached node's value even when it is collapsed, but goes into children only of
     * expanded nodes; e.g. expanded root with children A (collapsed, child A1) and B yields [root,
     * A, B].
     */
    private void collectValues(TreeNode<V> node, List<V> result) {
        result.add(node.value);
        if (node.expanded) {
            for (TreeNode<V> child : node.children) {
                collectValues(child, result);
            }
        }
    }

    /**
     * Expanding sets only this node's flag and leaves its descendants as they were; collapsing
     * clears the flag through the whole subtree, so a later expand shows the children collapsed. A
     * null target (value not found) does nothing.
     */
    private void setExpandedRecursive(TreeNode<V> node, boolean expanded) {
        if (node == null) {
            return;
        }
        if (expanded) {
            node.expanded = true;
        } else {
            node.expanded = false;
            if (node.children.size() > 0) {
                for (TreeNode<V> child : node.children) {
                    if (child == null)
                        continue;
                    setExpandedRecursive(child, false);
                }
            }
        }
    }

    /**
     * Counts only visible descendants: the size of the visible walk from this node minus the node
     * itself. An unknown value gives an empty list, so -1, which is clamped to 0; a collapsed node
     * also gives 0.
     */
    public int countDescendants(V value) {
        List<V> subTree = getVisibleItemsFrom(value);
        int descendants = subTree.size() - 1;
        return descendants > 0 ? descendants : 0;
    }

    public List<V> getVisibleItems() {
        return getVisibleItemsFrom(root.value);
    }

    /**
     * Appends after any existing children in list order; nothing happens when the parent value is
     * not in the tree.
     */
    public void addChildren(V parentValue, List<V> newChildren) {
        TreeNode<V> parent = findNode(root, parentValue);
        if (parent != null) {
            for (V value : newChildren) {
                TreeNode child = new TreeNode(this, value, parent);
                parent.children.add(child);
            }
        }
    }

    public void setExpanded(V value, boolean expand) {
        TreeNode<V> target = findNode(root, value);
        setExpandedRecursive(target, expand);
    }

    public int getLevel(V value) {
        TreeNode<V> targetNode = findNode(root, value);
        if (targetNode != null) {
            return targetNode.level;
        }
        return 0;
    }

    /**
     * Clearing the list drops the old child nodes together with their subtrees before the new
     * values are attached.
     */
    public void replaceChildren(V parentValue, List<V> newChildren) {
        TreeNode<V> parent = findNode(root, parentValue);
        if (parent != null) {
            parent.children.clear();
            for (V value : newChildren) {
                TreeNode child = new TreeNode(this, value, parent);
                parent.children.add(child);
            }
        }
    }

    public void removeNode(V value) {
        TreeNode<V> targetNode = findNode(root, value);
        // The root has no parent, so it can never be removed; for other nodes the whole subtree is
        // detached with it.
        if ((targetNode != null) && (targetNode.parent != null)) {
            targetNode.parent.children.remove(targetNode);
            targetNode.parent = null;
        }
    }

    public void expandWithChildren(V parentValue, List<V> newChildren) {
        TreeNode<V> parent = findNode(root, parentValue);
        if (parent != null) {
            // The flag is set on the found node first; replaceChildren then searches for the same
            // value again and rebuilds its children.
            parent.expanded = true;
            replaceChildren(parentValue, newChildren);
        }
    }

    public boolean isExpanded(V value) {
        TreeNode<V> targetNode = findNode(root, value);
        return (targetNode != null) && (targetNode.expanded);
    }

    public void collapse(V value) {
        setExpanded(value, false);
    }

    /**
     * Returns a new list each call, empty when the value is not found.
     */
    public List<V> getVisibleItemsFrom(V subRootValue) {
        List<V> result = new ArrayList();
        TreeNode<V> subRootNode = findNode(root, subRootValue);
        if (subRootNode != null) {
            collectValues(subRootNode, result);
        }
        return result;
    }
}
