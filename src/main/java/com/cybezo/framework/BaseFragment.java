package com.cybezo.framework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;

/**
 * Base of the app's fragments. initData loads a page with loadNextPage off the UI thread and
 * hands the result to displayNextPage on it.
 */
public class BaseFragment extends Fragment implements ExceptionHandleCallBack {

    /**
     * The activity this fragment is attached to; set in onAttach.
     */
    protected BaseActivity mActivity;

    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            mActivity = (BaseActivity) context;
        }
    }

    /**
     * Starts loading with the fragment's arguments.
     */
    public void initData() {
        new BackgroundTask(this) {
            @Override
            protected Object doInBackground(Bundle bundle) {
                return loadNextPage(bundle);
            }

            @Override
            protected void onPostExecute(Object result) {
                destroyLoader();
                displayNextPage(result);
            }
        }.start(getArguments());
    }

    /**
     * Runs on a background thread; the result goes to displayNextPage.
     */
    protected Object loadNextPage(Bundle bundle) {
        return null;
    }

    /**
     * Runs on the UI thread with loadNextPage's result.
     */
    protected void displayNextPage(Object result) {
    }

    /**
     * Network errors may arrive on a background thread; they are shown on the UI thread.
     */
    @Override
    public boolean handleException(final NetworkException exception) {
        final BaseActivity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CybezoDialogFactory.handleException(activity, exception, null);
                }
            });
        }
        return true;
    }
}
