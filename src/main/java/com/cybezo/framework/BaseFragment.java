package com.cybezo.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.transport.TransportManagerNew;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the app's fragments. initData loads a page with loadNextPage off the UI thread and
 * hands the result to displayNextPage on it.
 */
public class BaseFragment extends Fragment implements ExceptionHandleCallBack {

    /**
     * The activity this fragment is attached to; set in onAttach.
     */
    protected BaseActivity mActivity;

    /**
     * The loading task initData started last.
     */
    protected BackgroundTask myTask;

    protected String getFragmentTag() {
        return getTagName();
    }

    protected String getTagName() {
        return getClass().getSimpleName();
    }

    /**
     * Whether a swipe may close the page; pages that must not be left that way say no.
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Runs the action on the UI thread after the delay.
     */
    public void postDelayed(Runnable action, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMillis);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            mActivity = (BaseActivity) context;
        }
    }

    /**
     * A re-created fragment gets back what it saved in onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            onLoadInstanceState(savedInstanceState);
        }
    }

    /**
     * Reads back the state onSaveInstanceState saved; pages with state override this.
     */
    public void onLoadInstanceState(Bundle bundle) {
    }

    /**
     * Starts loading with the fragment's arguments.
     */
    public void initData() {
        myTask = new BackgroundTask(this) {
            @Override
            protected Object doInBackground(Bundle bundle) {
                return loadNextPage(bundle);
            }

            @Override
            protected void onPostExecute(Object result) {
                destroyLoader();
                // Like a loader's, a result is not delivered to a fragment that left its activity.
                if (isAdded()) {
                    displayNextPage(result);
                }
            }
        };
        myTask.start(getArguments());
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
     * Uploads the file at path into the folder.
     */
    public void uploadFile(long folderId, String path) {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(path);
        uploadFile(folderId, paths);
    }

    /**
     * Uploads the files into the folder. Over a metered network, files large enough for the
     * Wi-Fi rule are not queued: the upload_wify_only dialog offers to upload them anyway.
     */
    public void uploadFile(long folderId, ArrayList<String> paths) {
        long size = 0;
        for (String path : paths) {
            size += new File(path).length();
        }
        if (SystemHelper.needPopWIDYDialog(getActivity(), size)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("fileList", paths);
            bundle.putLong("FolderID", folderId);
            CybezoDialogFactory.handleException(getActivity(), new NetworkException(NetworkException.NetExcep.upload_wify_only), bundle);
        } else {
            TransportManagerNew.getInstance(getActivity()).addUploadFileTask(paths, folderId);
        }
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

    /**
     * Runs the action on the UI thread of the activity; dropped once the fragment is detached.
     */
    public void runOnUiThread(Runnable action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    /**
     * The page's name for usage statistics.
     */
    protected String getPageName() {
        return getFragmentTag();
    }

    /**
     * Scrolls the page's list back to its top; pages with a list override this.
     */
    public void scrollToTop() {
    }
}
