/*
 * Abstract fragment base for one preview page. It holds the PreviewParams that describe what to
 * show and three listener hooks, and subclasses implement showError and showProgress. The params
 * survive fragment recreation: onSaveInstanceState writes them to the bundle under
 * "preview_params", onCreate reads them back, and onActivityCreated then replays them through
 * setParams so subclasses can render them. The page-created listener fires only on the first
 * onResume after a creation or a restoration.
 */
package com.cybezo.decoder;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.listener.OnPageCreatedListener;
import com.cybezo.decoder.listener.OnPreviewSourceLoadedListener;
import com.cybezo.decoder.listener.OnTouchPageListener;

public abstract class Previewable extends Fragment{

    public OnTouchPageListener touchPageListener;
    protected OnPageCreatedListener pageCreatedListener;
    public OnPreviewSourceLoadedListener sourceLoadedListener;
    public PreviewParams params;
    /**
     * onResume sets this to false after its first run, and onCreate sets it back to true on
     * restore, so pageCreatedListener is notified at most once per creation.
     */
    private boolean firstResume = true;
    public int getPreviewType(){return 1;};
    public String getPreviewName(){
        // Returns an empty string rather than null when no params have been set.
        return params!=null?params.getName():"";
    }

    public abstract void showError(String errorString);
    public abstract void showProgress(final String initString, final int percent);

    public void setParams(PreviewParams params) {
        this.params = params;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so subclass overrides of setParams can apply params (including
        // ones restored in onCreate) now that their views exist.
        if(params!=null){
            setParams(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            params = savedInstanceState.getParcelable("preview_params");
            firstResume = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        touchPageListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(pageCreatedListener!=null&&firstResume){
            pageCreatedListener.onPageCreated();
        }
        // This is cleared even when no listener was set, so a listener assigned after the first
        // resume is not called until the fragment is recreated.
        firstResume = false;
    }

    @Override
    public void onSaveInstanceState(Bundle output) {
        super.onSaveInstanceState(output);
        output.putParcelable("preview_params", params);
    }

    public void setPageCreatedListener(OnPageCreatedListener pageCreatedListener) {
        this.pageCreatedListener = pageCreatedListener;
    }

    public void setSourceLoadedListener(OnPreviewSourceLoadedListener sourceLoadedListener) {
        this.sourceLoadedListener = sourceLoadedListener;
    }

    public void setTouchPageListener(OnTouchPageListener touchPageListener) {
        this.touchPageListener = touchPageListener;
    }
}
