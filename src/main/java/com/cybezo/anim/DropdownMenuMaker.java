/*
 * Shows a list menu in a popup that drops down under the activity's title bar. One shared instance
 * keeps the open popup in mMenu, so showing a menu first dismisses any previous one.
 * showMessageFilterMenu supplies the message centre's page names, and a tap reports the row's
 * position and name to the caller's listener.
 */
package com.cybezo.anim;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cybezo.R;
import com.cybezo.framework.BaseActivity;

/**
 * The menus that drop down from the title bar; one is shown at a time.
 */
public class DropdownMenuMaker {

    public interface OnMenuItemClickedListener {
        void onItemClicked(View view, int position, String name);
    }

    /**
     * Shared by all callers, so mMenu always refers to the one menu that may be open.
     */
    private static DropdownMenuMaker instance;
    private PopupWindow mMenu;

    public static synchronized DropdownMenuMaker getInstance() {
        if (instance == null) {
            instance = new DropdownMenuMaker();
        }
        return instance;
    }

    /**
     * The message centre's pages, in page order: a choice gives its position.
     */
    public void showMessageFilterMenu(BaseActivity activity, OnMenuItemClickedListener listener) {
        // Position is used as the page index, so this order must follow the message centre's
        // pages.
        String[] names = new String[]{activity.getString(R.string.menu_all_message), activity.getString(R.string.menu_review_message),
                activity.getString(R.string.menu_send_message), activity.getString(R.string.menu_comment_message),
                activity.getString(R.string.menu_share_message)};
        showMenu(activity, names, listener);
    }

    public void hideMenu() {
        if (mMenu != null) {
            mMenu.dismiss();
            mMenu = null;
        }
    }

    private void showMenu(BaseActivity activity, final String[] names, final OnMenuItemClickedListener listener) {
        // Dismisses the previous popup before mMenu is replaced; otherwise that popup would stay
        // open with nothing left to close it.
        hideMenu();
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // names also backs the adapter, so position is always a valid index into it.
                listener.onItemClicked(view, position, names[position]);
            }
        });
        // Focusable, so the popup takes touches and the back key while it is open.
        mMenu = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMenu.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.popup_bg)));
        mMenu.setOutsideTouchable(true);
        // Uses the window's decor view when the activity has no title bar.
        View anchor = activity.actionBar != null ? activity.actionBar : activity.getWindow().getDecorView();
        mMenu.showAsDropDown(anchor);
    }
}
