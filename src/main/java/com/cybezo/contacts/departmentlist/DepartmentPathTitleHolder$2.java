package com.cybezo.contacts.departmentlist;

class DepartmentPathTitleHolder$2 implements Runnable {
    final DepartmentPathTitleHolder holder;

    DepartmentPathTitleHolder$2(DepartmentPathTitleHolder departmentPathTitleHolder) {
        this.holder = departmentPathTitleHolder;
    }

    @Override
    public void run() {
        // HorizontalScrollView clamps the offset, so scrolling by the full content width lands at
        // the right end.
        this.holder.scrollView.scrollTo(this.holder.contentLayout.getMeasuredWidth(), 0);
    }
}
