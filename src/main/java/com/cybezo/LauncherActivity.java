package com.cybezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.utils.SettingProvider;

/**
 * The app's start: a signed-in user goes on to the main screen, anyone else to the login screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SettingProvider.getContact(this) != null && SettingProvider.getAuthToken(this) != null) {
            CybezoRedirector.gotoMainRedirector(this, getIntent());
        } else {
            startActivity(new Intent(this, UserLoginActivity.class));
        }
        finish();
    }
}
