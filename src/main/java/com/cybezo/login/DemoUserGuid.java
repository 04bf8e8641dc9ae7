/*
 * Welcome screen for a demo account. It shows the user's login inside a tips message with the
 * demo_can_use_for_24h phrase highlighted. Its button records that the guide was shown, opens the
 * main screen and closes this one with a slide animation, while Back is ignored.
 */
package com.cybezo.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.utils.SettingProvider;

public class DemoUserGuid extends NoTitleBarBaseActivity {
    @Override
    public String getPageName() {
        return DemoUserGuid.class.toString();
    }

    /**
     * Left empty so that Back does nothing and the button is the only way out.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_user_guid);
        String login = SettingProvider.getUserInfo(this).getLogin();
        TextView email = (TextView) findViewById(R.id.guid_email);
        String canUseForDemo = getString(R.string.demo_can_use_for_24h);
        // The highlighted phrase is appended after the login inside the formatted tips text and
        // also passed as the part to highlight, in txt_gray.
        SpannableHelper.setHighlightText(email, canUseForDemo, getString(R.string.demo_user_email_tips,
                login + canUseForDemo), R.color.txt_gray);

        ((TextView) findViewById(R.id.title)).setText(R.string.welcome_to_demo);
        findViewById(R.id.demo_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the shown flag before redirecting and finishing.
                SettingProvider.setDemoGuideShown(DemoUserGuid.this, true);
                CybezoRedirector.redirectToMain((Context) DemoUserGuid.this);
                supportFinishAfterTransition();
                // Called after the finish call so the slide animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
    }
}
