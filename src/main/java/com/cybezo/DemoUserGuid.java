/*
 * Shows a guide for a demo account with the account's login email. Its button records that the
 * demo guide was passed, opens the main page and finishes. Back presses are ignored, so the button
 * is the only way forward.
 */
package com.cybezo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.utils.SettingProvider;

public class DemoUserGuid extends NoTitleBarBaseActivity {
    private View demo_login;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_user_guid);
        String email = SettingProvider.getContact(this).getLogin();
        TextView login = (TextView) findViewById(R.id.guid_email);
        String str = String.format(getResources().getString(R.string.demo_user_email_tips), email);
        // Colors that literal substring of the formatted text gray, so it must appear in the
        // string resource exactly as written here.
        SpannableHelper.setColorSpan(login, "(可使用24个小时)", str, R.color.txt_gray);
        demo_login = findViewById(R.id.demo_login);
        demo_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is saved before navigating, so it is already set when the main page
                // opens.
                SettingProvider.setGuidDemoUserLogin(DemoUserGuid.this, true);
                CybezoRedirector.gotoMainPage(DemoUserGuid.this);
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public String getActivityTag() {
        return DemoUserGuid.class.toString();
    }

    /**
     * Left empty so back cannot skip the guide.
     */
    @Override
    public void onBackPressed() {
    }
}
