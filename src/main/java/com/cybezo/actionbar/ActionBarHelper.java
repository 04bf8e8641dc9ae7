/*
 * Builds and updates the custom title bar of a BaseActivity. Each init method inflates one layout
 * (spinner, folder path, search, title with optional text button, or title with icons), passes it
 * to replaceTitleBar, and then wires the back arrow and its own widgets on the inflated view. The
 * other methods change the bar after setup. They look views up through activity.actionBar, do
 * nothing or return null when the activity or that field is null, and skip views the current
 * layout lacks. Setters, icon methods and getters therefore only reach views in the layout most
 * recently installed.
 */
package com.cybezo.actionbar;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.framework.BaseActivity;

public class ActionBarHelper {

    /**
     * Shorthand for a spinner bar with the back arrow hidden; the null back listener selects the
     * default onBackPressed wiring.
     */
    public static void initSpinnerActionBar(final BaseActivity activity,
                                            String spinnerText, View.OnClickListener spinnerListener) {
        initSpinnerActionBar(activity, spinnerText, spinnerListener, false, null);
    }

    public static void initSpinnerActionBar(final BaseActivity activity,
                                            String spinnerText, View.OnClickListener spinnerListener, boolean showBack, View.OnClickListener backlistener) {

        // Inflated without a parent, so the root's own layout attributes are not turned into
        // layout params here; replaceTitleBar decides how the bar is placed.
        View actionbarLayout = LayoutInflater.from(activity).inflate(R.layout.action_bar, null);
        activity.replaceTitleBar(actionbarLayout);

        // A null backlistener gets the default handler, wired directly on the new layout. A
        // non-null one goes through updateBackListener, which finds the back views through
        // activity.actionBar, so it reaches this layout only if replaceTitleBar has pointed that
        // field at it.
        if (backlistener == null)
            updateDefaultBackListener(activity, actionbarLayout, showBack);
        else
            updateBackListener(activity, showBack, backlistener);

        TextView action_bar_spinner = (TextView) actionbarLayout
                .findViewById(R.id.action_bar_spinner);
        LinearLayout lin_spinner = (LinearLayout) actionbarLayout.findViewById(R.id.lin_spinner);
        // Attached before the visibility check, so the container keeps this listener even when it
        // is hidden below.
        lin_spinner.setOnClickListener(spinnerListener);

        // Null and "" both hide the whole container. For example, spinnerText "" leaves the label
        // untouched and sets the container GONE.
        if (spinnerText != null && !"".equals(spinnerText)) {
            action_bar_spinner.setText(spinnerText);
            lin_spinner.setVisibility(View.VISIBLE);
        }else {
            lin_spinner.setVisibility(View.GONE);
        }

    }

    /**
     * Changes only the label and leaves visibility alone, so a spinner hidden at init for empty
     * text stays hidden after this call.
     */
    public static void setOnSpinnerText(BaseActivity activity, String spinnerText) {
        if (activity == null || activity.actionBar == null) return;
        TextView action_bar_spinner = (TextView) activity.actionBar.findViewById(R.id.action_bar_spinner);
        if (action_bar_spinner != null)
            action_bar_spinner.setText(spinnerText);
    }

    /**
     * get Spinner view
     */
    public static View getSpinnerTextView(BaseActivity activity) {
        // Returns the clickable lin_spinner container, not the label TextView; null when the
        // activity, its bar or that view is missing.
        return activity == null || activity.actionBar == null ? null : activity.actionBar.findViewById(R.id.lin_spinner);
    }

    /**
     * Null when the activity, its bar, or a layout_Tree view in the current bar is absent.
     */
    public static View getTreeView(BaseActivity activity) {
        return activity == null || activity.actionBar == null ? null : activity.actionBar.findViewById(R.id.layout_Tree);
    }

    public static void initStackFolderActionBar(final BaseActivity activity,
                                                String currentDir, View.OnClickListener stackListener, boolean showBack,
                                                View.OnClickListener backlistener) {

        View actionbarLayout = LayoutInflater.from(activity).inflate(
                R.layout.action_tree, null);
        activity.replaceTitleBar(actionbarLayout);
        // The back arrow always goes through updateBackListener here, so a null backlistener with
        // showBack true leaves the arrow visible with no click handler.
        updateBackListener(activity, showBack, backlistener);

        TextView tv_tree = (TextView) actionbarLayout.findViewById(R.id.tv_tree);
        tv_tree.setText(currentDir);
        // Without stackListener the path label is shown but gets no handler from this method.
        if (stackListener != null)
            tv_tree.setOnClickListener(stackListener);
    }

    /**
     * Looks the back views up in the activity's current bar, not in a passed layout. With show
     * true, a null listener clears any handler, including the default onBackPressed one. With show
     * false only the container is hidden and the arrow's listener stays as it was.
     */
    public static void updateBackListener(BaseActivity activity, boolean show, View.OnClickListener listener) {

        if (activity == null || activity.actionBar == null)
            return;

        LinearLayout Lin_back = (LinearLayout) activity.actionBar
                .findViewById(R.id.Lin_back);

        if (show) {
            Lin_back.setVisibility(View.VISIBLE);

            ImageView back = (ImageView) activity.actionBar.findViewById(R.id.back);
            if (listener != null)
                back.setOnClickListener(listener);
            else
                back.setOnClickListener(null);
        } else {
            Lin_back.setVisibility(View.GONE);
        }

    }

    /**
     * Works on the given view, so it can wire a freshly inflated layout without depending on
     * activity.actionBar.
     */
    public static void updateDefaultBackListener(final BaseActivity activity, View view, boolean show) {

        LinearLayout Lin_back = (LinearLayout) view.findViewById(R.id.Lin_back);

        if (show) {
            Lin_back.setVisibility(View.VISIBLE);

            ImageView back = (ImageView) view.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The captured reference is final, so this check only matters when a null
                    // activity was passed in.
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
            });
        } else {
            Lin_back.setVisibility(View.GONE);
        }
    }

    public static void initSearchActionBar(BaseActivity activity, String title,
                                           boolean showBack, SearchView.OnQueryTextListener listener) {
        View actionbarLayout = LayoutInflater.from(activity).inflate(
                R.layout.action_search, null);
        activity.replaceTitleBar(actionbarLayout);

        ImageView mCloseButton = (ImageView) actionbarLayout
                .findViewById(R.id.search_close_btn);
        mCloseButton.setImageResource(R.drawable.actionbar_delete_icon);
        // INVISIBLE keeps the button's space in the row. Only the text watcher below makes it
        // visible, so without a listener it never appears.
        mCloseButton.setVisibility(View.INVISIBLE);
        ImageView mSearchButton = (ImageView) actionbarLayout
                .findViewById(R.id.search_mag_icon);
        mSearchButton.setImageResource(R.drawable.actionbar_search);

        final EditText content = (EditText) actionbarLayout.findViewById(R.id.search_content);
        // With no listener no watcher is added, so text changes are neither reported nor toggle
        // the clear button.
        if (listener != null)
            content.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String content_search = s.toString();
                    // Example: typing "a" shows the clear button and reports "a"; deleting it
                    // hides the button and reports "".
                    if (content_search.equals("")) {
                        mCloseButton.setVisibility(View.INVISIBLE);
                    } else {
                        mCloseButton.setVisibility(View.VISIBLE);
                    }

                    // Every text change is forwarded as a query change, including the clear done
                    // by the close button; onQueryTextSubmit is not called here.
                    listener.onQueryTextChange(content_search);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting "" fires onTextChanged, which hides this button again and reports an
                // empty query.
                content.setText("");
            }
        });
        TextView tvTitle = (TextView) actionbarLayout.findViewById(R.id.title);
        // The title view may be absent from this layout; a null title hides it instead of showing
        // empty text.
        if (tvTitle != null) {
            if (title != null) {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }
        View lin_back = actionbarLayout.findViewById(R.id.Lin_back);
        ImageView back = (ImageView) actionbarLayout.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This back arrow finishes the activity directly, unlike the default handler,
                // which calls onBackPressed.
                activity.finish();
            }
        });
        // The listener is set either way, and visibility alone decides whether the arrow can be
        // used.
        if (showBack) {
            lin_back.setVisibility(View.VISIBLE);
        } else {
            lin_back.setVisibility(View.GONE);
        }
    }

    public static void initSimpleActionBar(final BaseActivity activity, String title) {

        initSimpleActionBar(activity, title, false);
    }

    public static void initSimpleActionBar(BaseActivity activity, String title, boolean showBack) {
        // Null confirm text hides the confirm button, so the null listener is never attached.
        initSimpleActionBar(activity, title, showBack, null, null);
    }

    public static void initSimpleActionBar(BaseActivity activity, String title, boolean showBack, String confirm, View.OnClickListener confirmListener) {

        View actionbarLayout = LayoutInflater.from(activity).inflate(
                R.layout.action_btn, null);
        activity.replaceTitleBar(actionbarLayout);
        updateDefaultBackListener(activity, actionbarLayout, showBack);
        TextView titleText = ((TextView) actionbarLayout.findViewById(R.id.title));
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        TextView action_confirm = (TextView) actionbarLayout.findViewById(R.id.action_confirm);
        // The button shows only when confirm text is given. A null confirmListener then leaves a
        // visible button with no handler.
        if (confirm == null)
            action_confirm.setVisibility(View.GONE);
        else {
            action_confirm.setVisibility(View.VISIBLE);
            action_confirm.setText(confirm);
            action_confirm.setOnClickListener(confirmListener);
        }
    }

    /**
     * Title bar from action_btn_withicon with default back handling; it sets up no confirm button.
     * ActionBarUtils adds icons afterwards through initActionBarIcons.
     */
    public static void initIconActionBar(BaseActivity activity, String title, boolean showBack) {
        View actionbarLayout = LayoutInflater.from(activity).inflate(
                R.layout.action_btn_withicon, null);
        activity.replaceTitleBar(actionbarLayout);
        updateDefaultBackListener(activity, actionbarLayout, showBack);
        TextView titleText = ((TextView) actionbarLayout.findViewById(R.id.title));
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the current bar's lin_action container with icon buttons built by ActionButtonCreater.
     * Does nothing before a bar is installed.
     */
    public static void initActionBarIcons(BaseActivity activity, ActionButtonCreater.OnActionIconClickListener listener, ActionButtonCreater.ActionIconBeen... icons) {
        if (activity == null || activity.actionBar == null) return;
        LinearLayout lin_action = (LinearLayout) activity.actionBar
                .findViewById(R.id.lin_action);
        ActionButtonCreater.createActionContainer(activity, lin_action, listener, icons);
    }

    public static void initActionBarConfirm(BaseActivity activity, String text, View.OnClickListener listener) {
        if (activity == null || activity.actionBar == null) return;
        LinearLayout lin_action = (LinearLayout) activity.actionBar
                .findViewById(R.id.lin_action);
        // Text-button variant of the same container setup.
        ActionButtonCreater.createActionContainer(activity, lin_action, text, listener);
    }

    public static void setActionVisible(BaseActivity activity, ActionButtonCreater.Action action, boolean visible) {
        if (activity == null || activity.actionBar == null) return;
        // Icons are found by a layout id derived from the action. getActionIconView and
        // setActionEnable use the same lookup, and an action whose icon is not in the bar is
        // ignored.
        ActionBarIcon icon = (ActionBarIcon) activity.actionBar.findViewById(ActionButtonCreater.getActionLayoutId(action));
        if (icon != null)
            if (visible)
                icon.setVisibility(View.VISIBLE);
            else
                icon.setVisibility(View.GONE);
    }

    public static ActionBarIcon getActionIconView(BaseActivity activity, ActionButtonCreater.Action action){
        return activity == null || activity.actionBar == null ? null : (ActionBarIcon) activity.actionBar.findViewById(ActionButtonCreater.getActionLayoutId(action));
    }

    public static void setActionEnable(BaseActivity activity, ActionButtonCreater.Action action, boolean enable) {
        if (activity == null || activity.actionBar == null) return;
        ActionBarIcon icon = (ActionBarIcon) activity.actionBar.findViewById(ActionButtonCreater.getActionLayoutId(action));
        if (icon != null)
            if (enable) {
                icon.setEnabled(true);
                // Disabled icons are dimmed to 30% opacity as well as made unclickable, and
                // enabling restores full opacity. For example, passing Action.add with false gives
                // alpha 0.30 and enabled false.
                icon.setAlpha(1f);
            } else {
                icon.setEnabled(false);
                icon.setAlpha(0.30f);
            }
    }

    public static void setConfirmBtnVisible(BaseActivity activity, boolean visible) {
        if (activity == null || activity.actionBar == null) return;
        // Targets the action_confirm text button; nothing happens when the current layout lacks
        // it.
        TextView textView = (TextView) activity.actionBar.findViewById(R.id.action_confirm);
        if (textView != null)
            if (visible)
                textView.setVisibility(View.VISIBLE);
            else
                textView.setVisibility(View.GONE);
    }

    public static void setConfirmBtnEnable(BaseActivity activity, boolean enable) {
        if (activity == null || activity.actionBar == null) return;
        TextView textView = (TextView) activity.actionBar.findViewById(R.id.action_confirm);
        if (textView != null) {
            // Always made visible first, so disabling the button shows it in its disabled state
            // instead of hiding it.
            textView.setVisibility(View.VISIBLE);
            if (enable)
                textView.setEnabled(true);
            else
                textView.setEnabled(false);
        }
    }

    public static TextView getConfirmBtn(BaseActivity activity) {
        if (activity == null || activity.actionBar == null) return null;
        // Null when the current layout has no confirm button.
        return (TextView) activity.actionBar.findViewById(R.id.action_confirm);
    }
}
