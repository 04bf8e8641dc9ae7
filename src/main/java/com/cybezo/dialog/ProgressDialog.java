package com.cybezo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cybezo.R;

/**
 * The loading dialog: a spinner with a line of text. updateSuccessInfo turns it into a success
 * note that closes itself.
 */
public class ProgressDialog extends Dialog {

    private String mTitle;
    private View mProgress;
    private View mSuccessIcon;
    private TextView mTitleText;

    public ProgressDialog(Activity context, String title) {
        super(context);
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_progress);
        mProgress = findViewById(R.id.progress);
        mSuccessIcon = findViewById(R.id.success_icon);
        mTitleText = (TextView) findViewById(R.id.progress_title);
        mTitleText.setText(mTitle);
    }

    public void setTitle(String title) {
        mTitle = title;
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    /**
     * Shows the success icon with the given text and dismisses the dialog after during ms. For a
     * dialog that is showing.
     */
    public void updateSuccessInfo(String title, long during) {
        setTitle(title);
        mProgress.setVisibility(View.GONE);
        mSuccessIcon.setVisibility(View.VISIBLE);
        mTitleText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, during);
    }
}
