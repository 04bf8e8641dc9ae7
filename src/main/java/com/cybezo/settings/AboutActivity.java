/*
 * Shows the app version and support actions, and reports update checks from the Umeng update
 * agent. A check starts automatically in onStart while isFrist is true. Its first result is
 * written into the current_version label. After that, or once the user taps the check row, a 'no
 * newer version' result appears as a toast instead. The listener is set through a static call in
 * onCreate and cleared in onDestroy.
 */
package com.cybezo.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.framework.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class AboutActivity extends BaseActivity {

    private View lin_check_update;
    private View lin_report;
    private View lin_support_phone;
    private View lin_support_email;
    private View lin_support_qq;
    private TextView version;
    private TextView current_version;
    private String versionName;
    private int versionCode;
    /**
     * True until the first update result arrives or the user taps the check row. It decides
     * between label and toast, and whether onStart starts a check.
     */
    private boolean isFrist = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        String pkName = this.getPackageName();
        try {
            // If the package lookup throws, versionName stays null, so the label reads "V null",
            // and versionCode stays 0.
            versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int statusCode, UpdateResponse updateResponse) {
                // status 1: no newer version available
                if (isFrist) {
                    // Only an offer to update gets the second label.
                    if (statusCode == 1) {
                        current_version.setText("已是最新版");
                    } else if (statusCode == UpdateStatus.Yes) {
                        current_version.setText("立即更新");
                    }
                } else {
                    if (statusCode == 1) {
                        ToastManager.showToast(AboutActivity.this, " 已是最新版");
                    }
                }
                // Cleared after any result, so onStart starts no further automatic checks in this
                // activity instance.
                isFrist = false;
            }
        });

        version = (TextView) findViewById(R.id.version);
        version.setText("V " + versionName);

        current_version = (TextView) findViewById(R.id.current_version);

        lin_check_update = findViewById(R.id.lin_check_update);
        lin_check_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag first sends this manual check's result to a toast rather than
                // the label, even if the automatic check has not answered yet.
                isFrist = false;
                UmengUpdateAgent.update(AboutActivity.this);
            }
        });

        lin_report = findViewById(R.id.lin_report);
        lin_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackAgent agent = new FeedbackAgent(AboutActivity.this);
                agent.startFeedbackActivity();
            }
        });

        lin_support_phone = findViewById(R.id.lin_support_phone);
        lin_support_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView contact_phone = (TextView) findViewById(R.id.contact_phone);
                // Dashes in the displayed number are removed before dialing, e.g. "12-34" becomes
                // "1234".
                String phone = contact_phone.getText().toString().replace("-", "");
                ThirdPartyRedirect.takePhone(AboutActivity.this, phone);
            }
        });

        lin_support_email = findViewById(R.id.lin_support_email);
        lin_support_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView contact_email = (TextView) findViewById(R.id.contact_email);
                ThirdPartyRedirect.sendEmail(AboutActivity.this, contact_email.getText().toString());
            }
        });

        lin_support_qq = findViewById(R.id.lin_support_qq);
        lin_support_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFrist) {
            // Only starts a check while no result has arrived and the row has not been tapped;
            // returning to the screen later does not check again.
            UmengUpdateAgent.update(AboutActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so the agent no longer holds this activity's listener once it is
        // destroyed.
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }

    @Override
    public String getActivityTag() {
        return AboutActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        ActionBarUtils.initSimpleActionBar(this, "关于", true);
        return true;
    }
}
