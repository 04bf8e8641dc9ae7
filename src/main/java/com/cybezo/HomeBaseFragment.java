package com.cybezo;

import android.content.Context;

import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;

/**
 * Base of the pages the main screen shows in its tabs.
 */
public abstract class HomeBaseFragment extends BaseFragment {

    /**
     * The hosting activity; set in onAttach.
     */
    protected BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = mActivity;
    }

    protected abstract String getFragmentName();

    @Override
    protected String getFragmentTag() {
        return getFragmentName();
    }

    /**
     * Called when the tab of a page already shown is tapped again.
     */
    public void scrollToHeader() {
    }

    public void scrollListToTop() {
    }

    /**
     * Runs the action on the UI thread; dropped once the page has left its activity.
     */
    public void runOnUiThread(Runnable action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }
}
