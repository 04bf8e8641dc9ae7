/*
 * Fills a LinearLayout with action bar buttons built from ActionIconBeen descriptions, or with a
 * single text button. When there are more actions than the overflow size, the first ones become
 * icons and the rest go behind a "more" icon whose been carries a listener that opens a
 * PopupWindow list. That popup is held in one static field shared by every container built here.
 * The field is set when the menu opens and cleared by the popup's dismiss listener, so at most one
 * overflow menu is tracked at a time.
 */
package com.cybezo.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.SystemHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionButtonCreater
{
    public static enum Action
    {
        /**
         * Declaration order matters: each constant's ordinal indexes action_ids, so adding or
         * moving a constant needs the same change in that array.
         */
        add, search, mark_read, more, share, collaber, select, property, label, invite
    }

    public static class ActionIconBeen
    {
        public ActionIconBeen(int resID, Action action, String text)
        {
            this(resID, action, text, null);
        }

        public ActionIconBeen(int resID, Action action, String text, View.OnClickListener listener)
        {

            this.resID = resID;
            // The id follows from the action alone; for example Action.search has ordinal 1 and
            // gets R.id.action_search.
            id = action_ids[action.ordinal()];
            this.action = action;
            this.text = text;
            this.listener = listener;
        }

        public int resID, id;
        public Action action;
        public String text;
        public View.OnClickListener listener;
    }

    public interface OnActionIconClickListener
    {
        public void onActionClick(ActionIconBeen been);
    }

    /**
     * With an overflow size of 3, up to three actions appear as icons, while four or more give two
     * icons plus the more icon.
     */
    public static void createActionContainer(Context context, LinearLayout layout, ActionButtonCreater.OnActionIconClickListener listener, ActionIconBeen... actions)
    {
        createActionContainer(context, layout, 3, listener, actions);
    }

    /**
     * Clears the layout first, so each call replaces the earlier buttons rather than adding to
     * them. Example with overFlowSize 3 and five actions: indices 0 and 1 become icons, indices 2
     * to 4 go to the overflow list, and the more icon takes the third slot, so the row holds
     * overFlowSize views. A null layout returns without doing anything.
     */
    public static void createActionContainer(final Context context, LinearLayout layout, int overFlowSize, final OnActionIconClickListener listener, ActionIconBeen... actions)
    {
        if (layout == null)
            return;
        layout.removeAllViews();
        if (actions.length > overFlowSize)
        {
            for (int i = 0; i < overFlowSize - 1; i++)
                appendIcon(context, layout, actions[i], listener);
            ArrayList<ActionIconBeen> beens = new ArrayList<ActionIconBeen>();
            for (int i = overFlowSize - 1; i < actions.length; i++)
                beens.add(actions[i]);
            ActionBarIcon moreicon = appendMoreIcon(context, beens, listener);
            layout.addView(moreicon);
        } else
        {
            for (int i = 0; i < actions.length; i++)
                appendIcon(context, layout, actions[i], listener);
        }

    }

    /**
     * Replaces the layout's contents with one styled text button, with a right margin of
     * SystemHelper.dip2px(context, 10). Clicks go straight to the given View listener, not through
     * OnActionIconClickListener.
     */
    public static void createActionContainer(Context context, LinearLayout layout, String text, View.OnClickListener listener)
    {
        if (layout == null)
            return;
        layout.removeAllViews();
        TextView confirmText = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = SystemHelper.dip2px(context, 10);
        layout.addView(confirmText, params);
        confirmText.setText(text);
        confirmText.setTextAppearance(context, R.style.style_action_confirm);
        confirmText.setOnClickListener(listener);
    }

    public static int getActionLayoutId(Action action)
    {
        return action_ids[action.ordinal()];
    }

    /**
     * Adds one icon whose click hands its own been to listener; the listener is only used on
     * click, so a null one fails then, not here.
     */
    private static void appendIcon(Context context, LinearLayout layout, final ActionIconBeen been, final OnActionIconClickListener listener)
    {

        ActionBarIcon icon = new ActionBarIcon(context);
        icon.updateIcon(been);
        icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onActionClick(been);
            }
        });
        layout.addView(icon);
    }

    /**
     * Unlike appendIcon, this sets no click listener on the icon itself; the popup opens only
     * through the listener stored in the more been. The null check skips opening while a popup is
     * still tracked, so repeated clicks do not stack menus. The caller adds the returned icon.
     */
    private static ActionBarIcon appendMoreIcon(final Context context, final List<ActionIconBeen> beens, final OnActionIconClickListener listener)
    {
        ActionIconBeen been = new ActionIconBeen(R.drawable.actionbar_more, Action.more, "更多", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOverFlowWindow == null)
                    showOverFlowMenu(context, v, beens, listener);
            }

        });
        ActionBarIcon icon = new ActionBarIcon(context);
        icon.updateIcon(been);

        return icon;
    }

    /**
     * Non-null from showOverFlowMenu until that popup is dismissed; it is static, so every
     * container built here shares it.
     */
    private static PopupWindow mOverFlowWindow;

    private static void showOverFlowMenu(Context context, View anchor, final List<ActionIconBeen> beens, final OnActionIconClickListener listener)
    {

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < beens.size(); i++)
        {
            Map<String, Object> menu = new HashMap<String, Object>();
            menu.put("text", beens.get(i).text);
            menu.put("icon", beens.get(i).resID);
            list.add(menu);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.setting, null);
        ListView listview = (ListView) view.findViewById(R.id.settinglist);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position maps straight to beens because the rows were built one per been, in
                // order. Dismissing also clears mOverFlowWindow through the dismiss listener.
                listener.onActionClick(beens.get(position));
                mOverFlowWindow.dismiss();
            }

        });

        // A touch that reaches the root view closes the popup; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (mOverFlowWindow != null && mOverFlowWindow.isShowing())
                {
                    mOverFlowWindow.dismiss();
                }
                return false;
            }

        });

        mOverFlowWindow = new PopupWindow(view, (int) context.getResources().getDimension(R.dimen.title_pop_width), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mOverFlowWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                mOverFlowWindow = null;
            }
        });
        // Maps "icon" to R.id.icon and "text" to R.id.settingtext in each row, matching the keys
        // put in every row map above.
        SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.profileitem, new String[] { "icon", "text" }, new int[] { R.id.icon, R.id.settingtext });
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mOverFlowWindow.setFocusable(true);

        mOverFlowWindow.showAsDropDown(anchor);
    }

    /**
     * Does nothing when no popup exists or it is not showing; otherwise the dismiss listener
     * clears the field.
     */
    public static void hideOverFlowMenu()
    {
        if (mOverFlowWindow != null && mOverFlowWindow.isShowing())
        {
            mOverFlowWindow.dismiss();
        }
    }

    /**
     * Indexed by Action ordinal, with ten entries in the same order as the ten enum constants.
     */
    private static int[] action_ids = new int[] { R.id.action_add, R.id.action_search, R.id.action_mark_read, R.id.more, R.id.share, R.id.collaber, R.id.select, R.id.property, R.id.label, R.id.invite };
}
