package com.cybezo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.register.UserRegisterActivity;
import com.cybezo.utils.SettingProvider;

/**
 * Opens the app's screens.
 */
public class CybezoRedirector {

    /**
     * The class of the main screen, opened once the user is signed in.
     */
    static final String MAIN_PAGE = "com.cybezo.MainActivity";

    /**
     * Where a freshly signed-in user goes: a demo user sees the demo guide once, everyone else
     * the main screen.
     */
    public static void gotoMainRedirector(Activity activity, Intent intent) {
        Contact contact = SettingProvider.getContact(activity);
        if (contact != null && contact.isIs_demo_user() && !SettingProvider.getGuidDemoUserLogin(activity)) {
            activity.startActivity(new Intent(activity, DemoUserGuid.class));
        } else {
            gotoMainPage(activity);
        }
    }

    public static void gotoMainPage(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, MAIN_PAGE));
    }

    public static void gotoLoginPage(Activity activity) {
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
    }

    public static void gotoUserRegister(Activity activity) {
        activity.startActivity(new Intent(activity, UserRegisterActivity.class));
    }

    public static void gotoSelectEnv(Activity activity, DataTypes.ServerAddr current) {
        activity.startActivity(new Intent(activity, EnvSelectActivity.class));
    }

    public static void forgetPassword(Activity activity) {
        activity.startActivity(new Intent(activity, ForgetPassword.class));
    }

    public static void mailboxVerified(Activity activity, String mailbox) {
        Intent intent = new Intent(activity, MailboxVerified.class);
        intent.putExtra("mailbox", mailbox);
        activity.startActivity(intent);
    }

    public static void openURI(Activity activity, String uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public static void gotoInviteCreate(Activity activity) {
        // The invite screen is not in this version.
    }
}
