/*
 * A horizontal row of three ActionBarIcon slots that are created hidden at construction and filled
 * by setActions. When there are more actions than showCount, the first showCount-1 actions get
 * slots and the last slot becomes a "more" icon whose OverflowOnclick opens a PopupWindow listing
 * the rest. A click goes to the been's own listener if it has one, and otherwise to the shared
 * clickListener stored by setActions. popupWindow holds the open popup and is reset to null when
 * it is dismissed.
 */
package com.cybezo.actionbar.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.cybezo.R;
import com.cybezo.actionbar.listener.OnActionIconClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionButtonContainers extends LinearLayout {
    private ArrayList<ActionBarIcon> icons = new ArrayList<ActionBarIcon>();
    /**
     * The popup that is showing, or null. The dismiss listener and the touch listener set it back
     * to null.
     */
    PopupWindow popupWindow;
    /**
     * getActionId indexes this table by Action ordinal, so its order has to follow the declaration
     * order of the Action constants.
     */
    private static int[] actionIds = new int[]{R.id.action_add, R.id.action_search, R.id.action_mark_read, R.id.more, R.id.share, R.id.collaber, R.id.select, R.id.property, R.id.label, R.id.invite, R.id.close, R.id.sort_file};
    protected OnActionIconClickListener clickListener;

    public static int getActionId(Action action) {
        return actionIds[action.ordinal()];
    }

    public ActionButtonContainers(Context context) {
        this(context, null, -1);
    }

    public ActionButtonContainers(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ActionButtonContainers(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIcons();
    }

    private void showPopup(Context context, View anchor, final List<ActionIconBeen> showMenu) {

        // The "text" and "icon" keys must match the from-array passed to SimpleAdapter below,
        // which binds them to R.id.settingtext and R.id.icon.
        List<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < showMenu.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text", showMenu.get(i).text);
            map.put("icon", showMenu.get(i).iconResId);
            menuItems.add(map);
        }
        final View setting = LayoutInflater.from(context).inflate(R.layout.setting, null);
        ListView settinglist = (ListView) setting.findViewById(R.id.settinglist);
        settinglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes showMenu directly because menuItems was built in the same
                // order.
                ActionIconBeen been = showMenu.get(position);
                if (been.onClickListener != null) {
                    been.onClickListener.onClick(view);
                } else if (clickListener != null) {
                    clickListener.onActionIconClick(been, view);
                }
                popupWindow.dismiss();
            }
        });

        // Any touch on the popup's root view dismisses it. Returning false leaves the event
        // unconsumed, so the view still handles it.
        setting.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

        // The width comes from a dimension resource and the height wraps the list.
        popupWindow = new PopupWindow(setting, context.getResources().getDimensionPixelOffset(R.dimen.title_pop_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });


        SimpleAdapter adapter = new SimpleAdapter(context, menuItems, R.layout.profileitem, new String[] {"icon", "text" }, new int[] {
                R.id.icon, R.id.settingtext });
        settinglist.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Requires beens.length to be at most the slot count (three). A larger array makes
     * icons.get(i) throw an IndexOutOfBoundsException.
     */
    private void bindIcons(ActionIconBeen... beens) {
        for (int i = 0; i < beens.length; i++) {
            ActionBarIcon icon = icons.get(i);
            icon.updateIcon(beens[i]);
            icon.setVisibility(VISIBLE);
            // This runs whatever updateIcon returned, so even a repeated action gets the listener
            // of the new been.
            if(beens[i].onClickListener!=null){
                icon.setOnClickListener(beens[i].onClickListener);
            }else{
                icon.setOnClickListener(new BeenActionsListener(beens[i]));
            }
        }
        if (icons.size() > beens.length) {
            // The start index works out to beens.length. For example, with 2 beens, slots 0 and 1
            // stay visible and slot 2 is set to GONE.
            for (int j = icons.size() - (icons.size() - beens.length); j < icons.size(); j++) {
                icons.get(j).setVisibility(GONE);
            }
        }
    }

    protected void initIcons() {
        Context context = getContext();
        setOrientation(HORIZONTAL);
        // The three slots are fixed here and set the upper limit on how many actions bindIcons can
        // show.
        for (int i = 0; i < 3; i++) {
            ActionBarIcon icon = new ActionBarIcon(context);
            icon.setVisibility(GONE);
            icons.add(icon);
            addView(icon);
        }
        
    }

    /**
     * For example, with showCount 3 and 5 beens, the slots get beens[0], beens[1] and "more", and
     * the popup lists beens[2] to beens[4]. showCount must be at least 1 when it is exceeded,
     * because a count of 0 gives arraycopy a negative length. It must also be at most 3, or
     * bindIcons runs out of slots.
     */
    public void setActions(int showCount, OnActionIconClickListener onClickListener, ActionIconBeen... beens) {
        clickListener = onClickListener;
        if (beens.length > showCount) {
            // the last visible slot becomes a "more" button listing the remaining actions
            ActionIconBeen[] addbeens = new ActionIconBeen[showCount];
            System.arraycopy(beens, 0, addbeens, 0, showCount - 1);
            ArrayList<ActionIconBeen> shortMore = new ArrayList<ActionIconBeen>();
            // The overflow actions are copied into their own list, which OverflowOnclick keeps for
            // later clicks.
            shortMore.addAll(Arrays.asList(beens).subList(showCount - 1, beens.length));

            // This been carries OverflowOnclick as its own listener, so bindIcons attaches that
            // listener instead of a BeenActionsListener.
            addbeens[showCount - 1] = new ActionIconBeen(R.drawable.actionbar_more, getActionId(Action.more), Action.more, getResources().getString(R.string.more),


                    new   OverflowOnclick(shortMore));
            bindIcons(addbeens);
        } else {
            bindIcons(beens);
        }
    }

    public void setActions(OnActionIconClickListener onClickListener, ActionIconBeen... beens) {
        // 3 matches the number of slots created in initIcons.
        setActions(3, onClickListener, beens);
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Dismissing triggers the dismiss listener, which clears popupWindow.
            popupWindow.dismiss();
        }
    }

    class BeenActionsListener implements OnClickListener {
        ActionIconBeen been;

        public BeenActionsListener(ActionIconBeen been) {
            super();
            this.been = been;
        }

        @Override
        public void onClick(View v) {
            // clickListener is read at click time, so a later setActions call redirects clicks
            // from icons that were bound earlier.
            if (clickListener != null)
                clickListener.onActionIconClick(been, v);
        }
    }
    class OverflowOnclick implements OnClickListener {
        private List<ActionIconBeen> shortMore;

        public OverflowOnclick(List<ActionIconBeen> shortMore) {
            this.shortMore=shortMore;
        }

        @Override
        public void onClick(View v) {
            // The popup is anchored below the tapped "more" icon and uses that icon's context.
            showPopup(v.getContext(), v, shortMore);
        }
    }
}
