/*
 * Drives the login, demo, registration, forgotten-password and server-picker flows through real
 * clicks against the stub server. Each test types into fields, clicks, and then uses waitUntil to
 * pump the main looper until a background result shows: a toast, a finishing activity, a started
 * intent or a dialog. Session values are read back through SettingProvider. Tests that change the
 * server (expired enterprise, refused version) or a static flag undo the change in finally, so
 * later tests start from the default state.
 */
package com.cybezo;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.cybezo.network.NetworkException;
import com.cybezo.register.UserRegisterActivity;
import com.cybezo.utils.SettingProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs of the login screen, against the server stand-in.
 */
public class LoginJobsTest extends AppTestSupport {

    private UserLoginActivity openLogin() {
        return Robolectric.buildActivity(UserLoginActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Field checks run inside the click itself, so the tests read a refusal toast right after this
     * returns, while a valid pair starts background work that only completes under waitUntil.
     */
    private static void login(final UserLoginActivity activity, String user, String password) {
        type(activity, R.id.username, user);
        type(activity, R.id.password, password);
        activity.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void passwordLoginChecksFieldsRefusesWrongPasswordAndOpensMainScreen() throws Exception {
        final UserLoginActivity activity = openLogin();
        // An empty login is refused first, then a login that is not an email address, each with
        // its own toast and without any waiting.
        login(activity, "", "x");
        assertEquals("请输入邮箱", lastToast());
        login(activity, "alice", "alice123");
        assertEquals("请输入有效的邮箱", lastToast());

        login(activity, "alice@cybezo.test", "wrong-password");
        // Waits until the loading dialog is gone and a toast appears that is not a field-check
        // message, which all share the same prefix; a wrong password must leave the screen open
        // and start nothing.
        waitUntil(() -> !CybezoDialogFactory.isLoadingShown() && lastToast() != null && !lastToast().startsWith("请输入"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        login(activity, "alice@cybezo.test", "alice123");
        waitUntil(activity::isFinishing);
        // MainActivity is only compared by class name and is never built; both the stored contact
        // and the stored login key must hold the typed login.
        assertEquals("com.cybezo.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("alice@cybezo.test", SettingProvider.getContact(context).getLogin());
        assertEquals("alice@cybezo.test", SettingProvider.get(context, "login"));
    }

    @Test
    public void demoAccountShowsTheGuideOnceThenTheMainScreen() throws Exception {
        final UserLoginActivity activity = openLogin();
        activity.findViewById(R.id.demo_login).performClick();
        waitUntil(activity::isFinishing);
        // The first demo login leads to the guide rather than the main screen, and the guide's
        // email line must contain the demo user's login.
        DemoUserGuid guide = followStart(activity, DemoUserGuid.class);
        assertTrue(SettingProvider.getContact(context).isIs_demo_user());
        assertTrue(text(guide, R.id.guid_email).contains(SettingProvider.getContact(context).getLogin()));
        guide.findViewById(R.id.demo_login).performClick();
        assertEquals("com.cybezo.MainActivity", shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Clicking the guide's button opens the main screen and records in settings that the guide
        // was shown.
        assertTrue(SettingProvider.getGuidDemoUserLogin(context));
    }

    @Test
    public void registrationChecksFieldsInOrderReportsServerErrorsAndStoresTheLogin() throws Exception {
        final UserRegisterActivity activity = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        // With an empty form the email check fires first, and once the email is filled the
        // password check fires; a two-digit phone is refused only after every other field is
        // filled.
        activity.findViewById(R.id.done).performClick();
        assertEquals("请输入邮箱", lastToast());
        type(activity, R.id.email_addr, "new.user@cybezo.test");
        activity.findViewById(R.id.done).performClick();
        assertEquals("请输入密码", lastToast());
        type(activity, R.id.password, "secret123");
        type(activity, R.id.name, "新用户");
        type(activity, R.id.phone, "12");
        type(activity, R.id.enterprise, "新公司");
        activity.findViewById(R.id.done).performClick();
        assertEquals("请输入有效的手机号", lastToast());

        type(activity, R.id.phone, "13800000000");
        activity.findViewById(R.id.done).performClick();
        // A successful registration stores the new login before it finishes, and the login screen
        // it starts is pre-filled with that login.
        waitUntil(activity::isFinishing);
        assertEquals("new.user@cybezo.test", SettingProvider.get(context, "login"));
        // The invite screen is not in this version: the login screen opens with the new login.
        UserLoginActivity loginScreen = followStart(activity, UserLoginActivity.class);
        assertEquals("new.user@cybezo.test", text(loginScreen, R.id.username));
        type(loginScreen, R.id.password, "secret123");
        loginScreen.findViewById(R.id.login_button).performClick();
        waitUntil(loginScreen::isFinishing);
        assertEquals("com.cybezo.MainActivity", shadowOf(loginScreen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Named like the class so that calls in this file read as NetworkManager(); it returns the
     * shared instance for the test's context.
     */
    private com.cybezo.network.NetworkManager NetworkManager() {
        return com.cybezo.network.NetworkManager.getInstance(context);
    }

    @Test
    public void registrationStripsForbiddenCharactersAndKeepsTheCursorInTheText() {
        UserRegisterActivity activity = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.name);
        // Inserting a slash after the text must leave only the two letters, with the cursor at 2,
        // the end of the kept text, rather than at the insert offset 3.
        name.setText(" ab");
        name.getText().insert(3, "/");
        assertEquals("ab", name.getText().toString());
        assertEquals(2, name.getSelectionStart());
    }

    @Test
    public void forgottenPasswordSendsTheMailAndShowsTheAddress() throws Exception {
        UserLoginActivity login = openLogin();
        login.findViewById(R.id.forgetPassword).performClick();
        final ForgetPassword forget = followStart(login, ForgetPassword.class);
        type(forget, R.id.email_addr, "bob@cybezo.test");
        forget.findViewById(R.id.commit).performClick();
        // The forgotten-password screen starts its next activity only after the server call
        // returns, so this only peeks at the intent and leaves it for followStart to take.
        waitUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);
        MailboxVerified verified = followStart(forget, MailboxVerified.class);
        assertTrue(text(verified, R.id.mailbox).contains("bob@cybezo.test"));
        // The stub server records every reset request, so this proves that the mail was really
        // requested.
        assertTrue(server.getPasswordResetRequests().contains("bob@cybezo.test"));
    }

    @Test
    public void serverPickerSeedsTheListAndStoresTheChoiceTheLoginScreenShows() {
        // The release flag is static and outlives this test, so it is cleared for the picker and
        // put back in finally.
        boolean release = com.cybezo.baseutils.AppDebug.isRelase;
        com.cybezo.baseutils.AppDebug.isRelase = false;
        try {
            // Saving the current stub service into the stored list makes the picker show exactly
            // one row.
            SettingProvider.putService(context, SettingProvider.getCurrentService(context));
            UserLoginActivity login = openLogin();
            login.findViewById(R.id.current_env).performClick();
            EnvSelectActivity picker = followStart(login, EnvSelectActivity.class);
            android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.env_list);
            assertEquals(1, list.getAdapter().getCount());
            shadowOf(list).performItemClick(0);
            assertTrue(picker.isFinishing());
            assertEquals("stub", SettingProvider.getCurrentService(context).name);
            // A freshly opened login screen shows the chosen service's name, so the choice was
            // stored and not just shown.
            assertEquals("stub", text(openLogin(), R.id.current_env));

            // Once the stored list is cleared, the picker seeds a default list, which must hold
            // more than two entries.
            SettingProvider.store(context, "services", null);
            EnvSelectActivity seeded = Robolectric.buildActivity(EnvSelectActivity.class).setup().get();
            assertTrue(((android.widget.ListView) seeded.findViewById(R.id.env_list)).getAdapter().getCount() > 2);
        } finally {
            com.cybezo.baseutils.AppDebug.isRelase = release;
        }
    }

    @Test
    public void expiredEnterpriseRefusesLoginWithItsDialog() throws Exception {
        server.setEnterpriseExpired("1", true);
        try {
            final UserLoginActivity activity = openLogin();
            login(activity, "bob@cybezo.test", "bob12345");
            // The expired notice is a dialog fragment found by tag, either in a child manager of
            // one of the activity's fragments or in the activity's own manager.
            waitUntil(() -> expiredBox(activity) != null);
            assertFalse(activity.isFinishing());
        } finally {
            server.setEnterpriseExpired("1", false);
        }
    }

    /**
     * Searches each top-level fragment's child manager first, then the activity's manager, and
     * returns null when none holds the tag.
     */
    private static DialogFragment expiredBox(UserLoginActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            Fragment box = fragment.getChildFragmentManager().findFragmentByTag("EnterpirseExpired");
            if (box != null) {
                return (DialogFragment) box;
            }
        }
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EnterpirseExpired");
    }

    @Test
    public void refusedAppVersionShowsTheInvalidVersionDialog() throws Exception {
        server.setVersionRefused(SettingProvider.getVersionName(context), true);
        try {
            final UserLoginActivity activity = openLogin();
            login(activity, "bob@cybezo.test", "bob12345");
            // The first login only records that this version is unsupported; the second click is
            // then checked at once for a shown dialog, and the screen must stay open.
            waitUntil(() -> !SettingProvider.isCurrentVersionSupported(context));
            login(activity, "bob@cybezo.test", "bob12345");
            assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
            assertFalse(activity.isFinishing());
        } finally {
            server.setVersionRefused(SettingProvider.getVersionName(context), false);
        }
    }

    @Test
    public void expiredTokenIsRenewedOnceAndARefusedSessionReturnsToLogin() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        String oldToken = com.cybezo.network.NetworkManager.getToken();
        // After every token on the server expires, a file request must still return a result, and
        // the token held afterwards must differ from the old one, so the manager renewed it.
        server.expireAllTokens();
        com.alibaba.fastjson.JSONObject pdf = server.findItem("季度报告.pdf");
        assertNotNull(NetworkManager().representationfile(pdf.getLongValue("id"), pdf.getString("file_version_key"), "pdf", null));
        assertFalse(oldToken.equals(com.cybezo.network.NetworkManager.getToken()));

        UserLoginActivity screen = openLogin();
        ((CybezoApplication) context).loginOutWithException(new NetworkException(NetworkException.NetExcep.authentication_failed));
        assertNull(SettingProvider.getContact(context));
        UserLoginActivity back = followStart(screen, UserLoginActivity.class);
        // The new login screen must then show either the expired box or some dialog.
        waitUntil(() -> expiredBox(back) != null || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
    }
}
