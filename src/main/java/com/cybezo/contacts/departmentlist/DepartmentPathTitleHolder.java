/*
 * Shows a department's ancestor path as a horizontal row of clickable names inside a scroll view.
 * The constructor sizes and colors the scroll view, toggles the divider and hides the whole row
 * until showPath runs. showPath reuses the child views already in the row, trimming extras and
 * inflating missing ones, so repeated calls don't rebuild it. Every item but the last gets
 * pathColor, an arrow and a click listener that forwards to the listener set through
 * setOnItemClickListener. A delayed runnable then scrolls to the end so the current department
 * stays in view.
 */
package com.cybezo.contacts.departmentlist;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.CybezoApplication.ScreenParams;
import com.cybezo.ui.holder.ContactItemHolder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.department.Department;
import com.cybezo.baseutils.SystemHelper;

import java.util.List;

public class DepartmentPathTitleHolder {
    private View rootView;
    HorizontalScrollView scrollView;
    LinearLayout contentLayout;
    ContactItemHolder.OnItemClickListener<Department> onItemClickListener;
    private BaseActivity activity;
    private int pathColor;
    private int lastColor;
    private int arrowResId;

    /**
     * bgcolorId goes straight to setBackgroundColor, so callers must pass a color value, not a
     * resource id; height replaces whatever height the layout gave the scroll view.
     */
    public DepartmentPathTitleHolder(BaseActivity activity, View rootView, int height, boolean showDivider, int bgcolorId, int pathColor, int lastColor, int arrowResId) {
        this.rootView = rootView;
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.depart_title_scroll);
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        params.height = height;
        scrollView.setLayoutParams(params);
        scrollView.setBackgroundColor(bgcolorId);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.depart_title_content);
        this.activity = activity;
        this.pathColor = pathColor;
        this.lastColor = lastColor;
        this.arrowResId = arrowResId;
        rootView.findViewById(R.id.divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
        rootView.setVisibility(View.GONE);
    }

    public HorizontalScrollView getScrollView() {
        return scrollView;
    }

    public void setOnItemClickListener(ContactItemHolder.OnItemClickListener<Department> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Hides the row when department is null or its path list is null or empty, and otherwise shows
     * it with one item per path entry in list order.
     */
    public void showPath(final Department department) {
        if (department == null) {
            rootView.setVisibility(View.GONE);
        } else {
            List<Department> allDepartmentList = department.getPathDepartmentArray();
            if (allDepartmentList == null || allDepartmentList.isEmpty()) {
                rootView.setVisibility(View.GONE);
            } else {
                rootView.setVisibility(View.VISIBLE);
                //长度有改变 需要remove
                int size = allDepartmentList.size();
                int childCount = contentLayout.getChildCount();
                // Trims from the end so the remaining children keep their index matching the path
                // position; for example 5 children and a path of 3 removes indices 4 and 3.
                while (childCount > size) {
                    contentLayout.removeViewAt(childCount - 1);
                    childCount = contentLayout.getChildCount();
                }
                for (int i = 0; i < size; i++) {
                    final Department departmentItem = allDepartmentList.get(i);
                    View pathItem = contentLayout.getChildAt(i);
                    // getChildAt returns null past the last child, and children are contiguous
                    // after trimming, so the appended view lands at index i.
                    if (pathItem == null) {
                        pathItem = LayoutInflater.from(activity).inflate(R.layout.department_contact_list_title, null);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        contentLayout.addView(pathItem, params);
                    }
                    TextView name = (TextView) pathItem.findViewById(R.id.name);
                    // The first item may use the screen width minus 15dp on each side, while later
                    // items are capped at three quarters of the screen; on a 1080px screen that
                    // cap is 810px.
                    if (i > 0) {
                        name.setMaxWidth(3 * ScreenParams.ScreenWidth / 4);
                    } else {
                        name.setMaxWidth(ScreenParams.ScreenWidth - 2 * SystemHelper.dip2px(activity, 15.0f));
                    }
                    ImageView arrow = (ImageView) pathItem.findViewById(R.id.arrow);
                    arrow.setImageResource(arrowResId);
                    pathItem.setTag(departmentItem);
                    name.setText(departmentItem.getName());
                    name.setTextColor(i < size - 1 ? pathColor : lastColor);
                    arrow.setVisibility(i < size - 1 ? View.VISIBLE : View.GONE);
                    // Setting null matters for reused views: a view that was a middle item last
                    // time keeps its old listener unless the last item clears it.
                    pathItem.setOnClickListener(i < size - 1 ? new PathItemClickListener(this, departmentItem, i) : null);
                }

                // The 300 ms delay gives the row time to measure new children so getMeasuredWidth
                // includes them; HorizontalScrollView clamps the offset to its maximum scroll.
                scrollView.postDelayed(new ScrollToEndRunnable(this), 300);
            }
        }
    }

    /**
     * The holder's listener is read at click time, so a listener set after showPath still receives
     * clicks; position is the item's index in the path.
     */
    class PathItemClickListener implements View.OnClickListener {

        final Department department;
        final int position;
        final DepartmentPathTitleHolder holder;

        PathItemClickListener(DepartmentPathTitleHolder departmentPathTitleHolder, Department department, int i) {
            this.holder = departmentPathTitleHolder;
            this.department = department;
            this.position = i;
        }

        @Override
        public void onClick(View view) {
            if (this.holder.onItemClickListener != null) {
                this.holder.onItemClickListener.onItemClick(view, department, position);
            }

        }
    }

    class ScrollToEndRunnable implements Runnable {
        final DepartmentPathTitleHolder holder;

        ScrollToEndRunnable(DepartmentPathTitleHolder departmentPathTitleHolder) {
            this.holder = departmentPathTitleHolder;
        }

        @Override
        public void run() {
            this.holder.scrollView.scrollTo(this.holder.contentLayout.getMeasuredWidth(), 0);
        }
    }
}
