/*
 * Models one department as a node in a tree that can be walked, and tracks where it sits in the
 * organisation. The tree is built from the children lists, and getDepartment searches it
 * recursively. The department's place is held in two parallel strings: path holds names joined by
 * ">", and path_ids holds ids joined by "/". The path getters split or trim the name string.
 * getPathDepartmentArray pairs each name with the id at the same position, giving a list of
 * lightweight Department objects. The getters marked JSONField(serialize = false) are left out
 * when fastjson writes the object.
 */
package com.cybezo.model.department;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.cybezo.model.User;

import java.util.ArrayList;
import java.util.List;

public class Department extends User {

    /**
     * Sub-departments one level down. This may be null when they were not loaded, and
     * getChildrenCount then reports 0.
     */
    protected ArrayList<Department> children;
    protected int collab_item_count;
    protected long created;
    protected User director;
    protected long group_id;
    protected long parent_id;
    /**
     * Names from the top department down to this one, separated by ">", for example
     * "Root>Sales>East".
     */
    protected String path;
    protected int user_count;

    /**
     * Lets the server say that children exist even when the children list itself was not loaded.
     * has_children_departments() ORs this flag with a non-empty list.
     */
    private boolean has_children_departments;

    /**
     * Ids in the same order as the names in path, each preceded by "/", for example "/1/5/9".
     * getPathDepartmentArray drops the first character before it splits on "/".
     */
    private String path_ids;

    @Override
    public boolean equals(Object o) {
        // Two departments are equal when their inherited ids match. Every other field is ignored.
        if (o != null && o instanceof Department) {
            return id == ((Department) o).getId();
        }
        return false;
    }

    /**
     * This department or the one below it with the id; null when there is none.
     */
    public Department getDepartment(long departmentId) {
        if (id == departmentId) {
            return this;
        }
        if (children != null) {
            // Depth-first and pre-order: the first match found in child order is returned, and
            // deeper levels are searched only after the current node is checked.
            for (Department child : children) {
                Department found = child.getDepartment(departmentId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public int getChildrenCount() {
        return children == null ? 0 : children.size();
    }

    public ArrayList<Department> getChildren() {
        return children;
    }

    public int getCollab_item_count() {
        return collab_item_count;
    }

    public long getCreated() {
        return created;
    }

    public User getDirector() {
        return director;
    }

    public long getGroup_id() {
        return group_id;
    }

    public long getParent_id() {
        return parent_id;
    }

    public String getPath() {
        return path;
    }

    @JSONField(serialize = false)
    public String[] getPathArray() {
        // Splits on the separator, so "Root>Sales>East" gives ["Root", "Sales", "East"]. A null
        // path gives null.
        return path != null ? path.split(">") : null;
    }

    @JSONField(serialize = false)
    public String getPathByCondition(String superParentDepartmentName, boolean keepSuperParent, boolean keepSelf, String separator) {
        // Expects path to be set. For path "Root>Sales>East", name "East", super parent "Root",
        // both keep flags false and separator "/": prefixIndex is 5, endIndex is 15 - 5 = 10, and
        // the result is "Sales".
        String resultStr = path;
        int prefixIndex = !keepSuperParent && resultStr.startsWith(superParentDepartmentName + ">")
                ? (superParentDepartmentName + ">").length() : 0;
        int endIndex = !keepSelf && resultStr.endsWith(">" + name)
                ? resultStr.length() - (">" + name).length() : resultStr.length();
        resultStr = resultStr.substring(prefixIndex, endIndex);
        // Covers a path that does not end with ">" plus the name. A single-level path "East" with
        // name "East" leaves nothing after trimming, so the result is "".
        if (!keepSelf && endIndex == path.length() && resultStr.endsWith(name)) {
            resultStr = resultStr.substring(0, resultStr.length() - name.length());
        }

        if (separator != null && !separator.equals("")) {
            resultStr = resultStr.replace(">", separator);
        }
        return resultStr;

    }

    @JSONField(serialize = false)
    public List<Department> getPathDepartmentArray() {
        String[] path_names = getPathArray();
        List<Department> result = null;
        if (path_ids != null) {
            if (path_names != null && path_names.length > 0) {
                // "/1/5/9" becomes ["1", "5", "9"], and index i is paired with the i-th name.
                String[] path_id = path_ids.substring(1).split("/");
                result = new ArrayList<Department>();
                for (int i = 0; i < path_names.length; i++) {
                    String name = path_names[i];
                    String id = null;
                    try {
                        // When there are more names than ids, the index runs past the array. The
                        // exception is swallowed and id stays null, so that entry gets -1, the
                        // same as an id that is not all digits.
                        id = path_id[i];
                    } catch (Exception e) {

                    }
                    Department department = new Department();
                    department.setName(name);
                    department.setId(!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id) ? Long.valueOf(id) : -1);
                    result.add(department);
                }
            }
        }
        return result;
    }

    public String getPath_ids() {
        return path_ids;
    }

    public int getUser_count() {
        return user_count;
    }

    public boolean has_children_departments() {
        // True when the server flag is set or when loaded children exist, so either source is
        // enough.
        return has_children_departments || (children != null && children.size() > 0);
    }

    @JSONField(serialize = false)
    public boolean isRoot() {
        // A parent_id of 0 marks a top-level department.
        return parent_id == 0;
    }

    public void setChildren(ArrayList<Department> children) {
        this.children = children;
    }

    public void setCollab_item_count(int collab_item_count) {
        this.collab_item_count = collab_item_count;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setDirector(User director) {
        this.director = director;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public void setHas_children_departments(boolean has_children_departments) {
        this.has_children_departments = has_children_departments;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPath_ids(String path_ids) {
        this.path_ids = path_ids;
    }

    public void setUser_count(int user_count) {
        this.user_count = user_count;
    }
}
