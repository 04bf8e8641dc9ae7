/*
 * Login screen host. On first creation it adds either the hybrid or the regular login fragment,
 * chosen by ModuleConfig.IS_HYBROD_MODE, under the tag "login_fragment", and later offers that
 * fragment each Back press first. A KeyboardLayout listener hides the tip view while the keyboard
 * is up and shows it again shortly after it closes. Network errors of type enterprise_expired are
 * caught here and shown in a dialog that cannot be cancelled, with at most one such dialog open at
 * a time.
 */
package com.cybezo.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cybezo.ModuleConfig;
import com.cybezo.R;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxButtonEventListener;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.login.product.CybezoLoginFragment;
import com.cybezo.login.product.HybridLoginFragment;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException$NetExcep;
import com.cybezo.widget.view.KeyboardLayout;
import com.cybezo.widget.view.KeyboardLayout$onKybdsChangeListener;

public class UserLoginActivity extends NoTitleBarBaseActivity {
    private TextView tipView;

    KeyboardLayout loginPanel;
    BaseMessageBox expiredDialog;

    protected Handler handler = new Handler();

    @Override
    public boolean handleNetworkException(NetworkException e) {
        // Returns true for enterprise_expired so the base class does not also handle it; every
        // other type goes to the base handler.
        if (e.getExceptionType() == NetworkException$NetExcep.enterprise_expired) {
            showEnterpriseExpiredDialog(e);
            return true;
        } else {
            return super.handleNetworkException(e);
        }
    }

    public void setTipVisibility(int visibility) {
        if (tipView != null) {
            tipView.setVisibility(visibility);
        }
    }

    protected void showEnterpriseExpiredDialog(NetworkException e) {
        // The null check keeps repeated errors from stacking dialogs, and both button callbacks
        // reset the field so a later error can show a new one.
        if (expiredDialog == null) {
            expiredDialog = MessageBoxFactory.createMessageBox(getString(R.string.tips), getString(R.string.ok),
                    e.getMessage(), new MessageBoxButtonEventListener() {
                        @Override
                        public void onCancelEvent() {
                            expiredDialog = null;
                        }

                        @Override
                        public void onOkEvent() {
                            expiredDialog = null;
                        }
                    });
            // Back and outside taps cannot dismiss it, and both button callbacks clear the field.
            expiredDialog.setCancelable(false);
            expiredDialog.show(getSupportFragmentManager(), "EnterpirseExpired");
        }
    }

    protected BaseFragment createLoginFragment() {
        if (ModuleConfig.IS_HYBROD_MODE) {
            return new HybridLoginFragment();
        } else {
            return new CybezoLoginFragment();
        }
    }

    @Override
    public String getPageName() {
        return UserLoginActivity.class.toString();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("login_fragment");
        // The base Back runs when the tagged fragment is missing, is not a BaseFragment, or
        // returns false from handleBackPressed.
        if (fragment == null || !(fragment instanceof BaseFragment) || !((BaseFragment) fragment).handleBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        // Only on a fresh start: after recreation the fragment manager restores the tagged
        // fragment, and adding another would put a second login fragment in login_content.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.login_content,
                    createLoginFragment(), "login_fragment").commit();
        }

        tipView = (TextView) findViewById(R.id.tip);
        loginPanel = (KeyboardLayout) findViewById(R.id.login_panel);
        loginPanel.setOnkbdStateListener(new KeyboardLayout$onKybdsChangeListener() {
            @Override
            public void onKbdsChanged(int state) {
                // keyboard state codes reported by KeyboardLayout
                if (state == -3) {
                    onKeyboardToggled(true);
                } else if (state == -2) {
                    onKeyboardToggled(false);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hiding the tip is immediate, while showing it is posted 200 ms later, so after the keyboard
     * closes the tip reappears 200 ms afterwards.
     */
    private void onKeyboardToggled(boolean show) {
        if (show) {
            setTipVisibility(View.GONE);
        } else {
            loginPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTipVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }
}
