package com.cybezo.search.Interface;

import com.cybezo.model.department.Department;

import java.util.List;

/**
 * Told the departments picked after each change.
 */
public interface OnSelectedListUpdate {
    void onSelectedListUpdate(List<Department> selected);
}
