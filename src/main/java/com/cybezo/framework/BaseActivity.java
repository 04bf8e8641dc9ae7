package com.cybezo.framework;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.R;
import com.cybezo.actionbar.ActionButtonCreater;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.BottomSlidinDialog;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;

/**
 * Base of the app's screens. The content is placed below a title bar container that
 * ActionBarHelper fills through replaceTitleBar; initActionBar builds the bar once the
 * subclass's views exist, and a screen whose initActionBar returns false shows no bar.
 */
public class BaseActivity extends FragmentActivity implements ActionButtonCreater.OnActionIconClickListener, ExceptionHandleCallBack {

    /**
     * The title bar layout currently shown; null until replaceTitleBar places one.
     */
    public View actionBar;

    private FrameLayout mTitleBar;

    public String getActivityTag() {
        return getClass().getSimpleName();
    }

    /**
     * True between onStart and onStop: the screen can be seen.
     */
    public boolean isStarted() {
        return getLifecycle().getCurrentState().isAtLeast(android.arch.lifecycle.Lifecycle.State.STARTED);
    }

    /**
     * Builds this screen's title bar with ActionBarHelper/ActionBarUtils.
     *
     * @return false when the screen has no title bar
     */
    public boolean initActionBar() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = new FrameLayout(this);
        root.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    /**
     * The view fills the content area below the title bar, whatever params it comes with.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setContentView(view);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, so the bar can use the views it looked up.
        if (mTitleBar != null && !initActionBar()) {
            mTitleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the given layout as the title bar, replacing the previous one.
     */
    public void replaceTitleBar(View bar) {
        if (mTitleBar == null) {
            return;
        }
        mTitleBar.removeAllViews();
        mTitleBar.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitleBar.setVisibility(View.VISIBLE);
        actionBar = bar;
        // A page may set the bar while the pager measures it; that pass ends without the new bar,
        // so it is laid out again afterwards.
        mTitleBar.post(new Runnable() {
            @Override
            public void run() {
                mTitleBar.requestLayout();
            }
        });
    }

    /**
     * Clicks on the title bar's icons; screens with icons override this.
     */
    @Override
    public void onActionClick(ActionButtonCreater.ActionIconBeen been) {
    }

    /**
     * Network errors may arrive on a background thread; they are shown on the UI thread.
     */
    @Override
    public boolean handleException(final NetworkException exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CybezoDialogFactory.handleException(BaseActivity.this, exception, null);
            }
        });
        return true;
    }

    /**
     * A confirmation sliding in from the bottom: the message on top, okText as its one choice
     * (position 1) and cancelText closing it.
     */
    public void showPopDialog(String message, String okText, String cancelText, PopDialogCallBack callBack) {
        new BottomSlidinDialog(this, message, cancelText, callBack, okText).show(getSupportFragmentManager(), "PopDialog");
    }

    /**
     * Tells the user that the server no longer accepts this app version.
     */
    public void showInvalidVersionDialog() {
        final BaseMessageBox box = MessageBoxFactory.createSimpleTips(getString(R.string.tips), getString(R.string.ok), "当前版本已不再支持，请升级到最新版本", null);
        box.setCancelable(false);
        box.show(getSupportFragmentManager(), "InvalidVersion");
    }
}
