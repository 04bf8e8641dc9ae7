/*
 * Each tab wraps one centred TextView as its view, and activateTab and disableTab always change
 * the selected flag and the text colour and background together, so the look never disagrees with
 * isSelected. The host gives each tab its position and calls those two methods. onClick finds the
 * host through the text's parent, so a tab must be added to a MaterialTabHost before it can be
 * clicked.
 */
package com.cybezo.ui.materialtab;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;

/**
 * One tab of a MaterialTabHost: a text that shows whether it is the selected tab. A click selects
 * it and tells its listener.
 */
public class MaterialTab implements View.OnClickListener {

    private final TextView mText;
    private MaterialTabListener mListener;
    private int mPosition;
    private boolean mActive;

    public MaterialTab(Context context) {
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setTextSize(15);
        mText.setOnClickListener(this);
        // A new tab starts unselected; only the host's addTab activates the first tab added.
        disableTab();
    }

    public MaterialTab setText(CharSequence text) {
        mText.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        mListener = listener;
        return this;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Package-private so only the host sets it, to the tab's index in its list.
     */
    void setPosition(int position) {
        mPosition = position;
    }

    public View getView() {
        return mText;
    }

    public boolean isSelected() {
        return mActive;
    }

    void activateTab() {
        mActive = true;
        mText.setTextColor(mText.getResources().getColor(R.color.tab_text_selected));
        mText.setBackgroundResource(R.drawable.tab_indicator_selected);
    }

    void disableTab() {
        mActive = false;
        mText.setTextColor(mText.getResources().getColor(R.color.tab_text_normal));
        mText.setBackgroundResource(R.drawable.tab_indicator_normal);
    }

    @Override
    public void onClick(View v) {
        // Assumes the parent is a MaterialTabHost; any other parent makes this cast throw.
        MaterialTabHost host = (MaterialTabHost) mText.getParent();
        if (mActive) {
            if (mListener != null) {
                mListener.onTabReselected(this);
            }
            return;
        }
        // Read before setSelectedNavigationItem, because afterwards getSelectedTab would return
        // this tab instead of the old one.
        MaterialTab previous = host.getSelectedTab();
        host.setSelectedNavigationItem(mPosition);
        if (mListener != null) {
            if (previous != null) {
                // The old tab is reported as unselected before this one is reported as selected.
                mListener.onTabUnselected(previous);
            }
            mListener.onTabSelected(this);
        }
    }
}
