/*
 * Starts the launcher, follows it to the login screen and checks its widgets: the username field
 * is the app's auto-complete field, the login button is visible, and the button and the demo and
 * register links show their string resources.
 */
package com.cybezo;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cybezo.ui.view.UserNameAutoCompleteEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginScreenTest extends AppTestSupport {

    @Test
    public void launcherOpensLoginScreenWithItsFieldsAndLinks() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        UserLoginActivity login = followStart(launcher, UserLoginActivity.class);

        assertTrue(login.findViewById(R.id.username) instanceof UserNameAutoCompleteEditText);
        assertTrue(login.findViewById(R.id.password) instanceof EditText);
        Button button = (Button) login.findViewById(R.id.login_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(login.getString(R.string.login), button.getText().toString());
        assertEquals(login.getString(R.string.login_demo), text(login, R.id.demo_login));
        assertEquals(login.getString(R.string.login_register), text(login, R.id.user_register));
    }
}
