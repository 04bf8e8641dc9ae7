/*
 * Builds the view for one tree node: a new DepartmentItem filled from the node's Department and
 * turned open or closed to match the node. The item is kept in departmentItem for later updates.
 */
package com.cybezo.contacts.departmentlist;

import android.content.Context;
import android.view.View;

import com.cybezo.contacts.DepartmentItem;
import com.cybezo.model.department.Department;
import com.cybezo.widget.treelist.model.BaseNodeViewHolder;
import com.cybezo.widget.treelist.model.TreeNode;

/**
 * A department's row in the department tree.
 */
public class IconTreeItemHolder extends BaseNodeViewHolder<Department> {
    public DepartmentItem departmentItem;

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, Department value) {
        departmentItem = new DepartmentItem(context);
        // Level minus one means a level-1 node gets only the base indent, since DepartmentItem
        // pads 12dp plus 12dp per level. Example: level 3 becomes 2, giving 12 + 24 = 36dp.
        departmentItem.setDepartmentInfo(value.getName(), value.getUser_count(), value.has_children_departments(), node.getLevel() - 1);
        departmentItem.setExpanded(node.isExpanded());
        return departmentItem;
    }
}
