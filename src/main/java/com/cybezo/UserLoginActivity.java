/*
 * Hosts LoginFragment in R.id.page and adds a demo-account button, a register link and, in
 * non-release builds, a server-environment selector. The demo path chains two background tasks.
 * CreateNewDemoAccount asks NetworkManager for a new account, and DemoUserLoginSyncTask then logs
 * into it with no password. That task clears local data if the account differs from the stored
 * login, stores the login and opens the main redirector. Enterprise_expired errors appear in one
 * non-cancelable box, and other errors go to the base activity.
 */
package com.cybezo;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cybezo.baseutils.AppDebug;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.extension.ExtersionHostoryProvider;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.SettingProvider;

public class UserLoginActivity extends NoTitleBarBaseActivity {
    private View user_browser;
    /**
     * Created on the main thread, so posted runnables run there after onCreate returns.
     */
    protected Handler mHandler = new Handler();
    private BaseMessageBox mEnterpirseExpiredBox;
    private TextView tip;
    private TextView current_env = null;
    private View line_env;
    /**
     * Written by DemoUserLoginSyncTask.doInBackground and read in its onPostExecute to store the
     * login.
     */
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        // A re-created screen keeps its restored LoginFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.page, new LoginFragment()).commit();
        }
        tip = (TextView) findViewById(R.id.tip);
        line_env = findViewById(R.id.line_env);
        current_env = (TextView) findViewById(R.id.current_env);
        user_browser = findViewById(R.id.demo_login);
        user_browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog doubles as a guard: a second tap while it is shown starts
                // nothing.
                if (!CybezoDialogFactory.isLoadingShown()) {
                    CybezoDialogFactory.createTipsDialog(UserLoginActivity.this, "正在创建体验帐号...");
                    new CreateNewDemoAccount().start(new Bundle());
                }
            }
        });
        findViewById(R.id.user_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CybezoRedirector.gotoUserRegister(UserLoginActivity.this);
                // Opening registration also closes this login screen.
                supportFinishAfterTransition();
            }
        });
        updateServerEnv();
        if (!SettingProvider.isCurrentVersionSupported(this)) {
            // Posted rather than called directly, so the dialog appears only after onCreate has
            // finished.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showInvalidVersionDialog();
                }
            });
        }
        final View activityRootView = findViewById(R.id.contentPage);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Root height minus content height. Example: 1920 - 1100 = 820 > 150, so
                        // the tip is hidden; 1920 - 1800 = 120, so it is shown.
                        int heightDiff = activityRootView.getRootView()
                                .getHeight() - activityRootView.getHeight();
                        if (heightDiff > 150) { // more than 150 pixels: the soft keyboard is probably shown
                            tip.setVisibility(View.GONE);
                        } else {
                            tip.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }



    private void initBottomText() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on every resume so that a server chosen in the environment screen is shown on
        // return.
        updateServerEnv();
    }

    public void updateServerEnv() {
        // A release build hides the whole environment line. Otherwise the current service name is
        // shown, and tapping it opens the selector with that service.
        if (!AppDebug.isRelase) {
            line_env.setVisibility(View.VISIBLE);
            current_env.setText(SettingProvider.getCurrentService(this).name);
            current_env.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CybezoRedirector.gotoSelectEnv(UserLoginActivity.this, SettingProvider.getCurrentService(UserLoginActivity.this));
                }
            });
        } else {
            line_env.setVisibility(View.GONE);
        }
    }

    /**
     * Same one-box rule as in LoginFragment, but the box is attached to the activity's fragment
     * manager.
     */
    protected void showNetworkException(NetworkException excep) {
        if (mEnterpirseExpiredBox == null) {
            mEnterpirseExpiredBox = MessageBoxFactory.createSimpleTips(getString(R.string.tips), getString(R.string.ok), excep.getMessage(), new View.OnClickListener() {

                public void onClick(View v) {
                    mEnterpirseExpiredBox.dismiss();
                    mEnterpirseExpiredBox = null;
                }
            });
            mEnterpirseExpiredBox.setCancelable(false);
            mEnterpirseExpiredBox.show(getSupportFragmentManager(), "EnterpirseExpired");
        }
    }

    @Override
    public boolean handleException(NetworkException exception) {
        boolean handled = false;
        // enterprise_expired is handled here. Every other type falls through to the base activity.
        if (exception.getExceptionType() == NetworkException.NetExcep.enterprise_expired) {
            handled = true;
            showNetworkException(exception);
        } else {
            handled = super.handleException(exception);
        }
        return handled;
    }

    /**
     * First step of the demo path. A non-null result is cast to DataTypes.DemoAccountBundle, and
     * null counts as failure.
     */
    class CreateNewDemoAccount extends BackgroundTask {
        public CreateNewDemoAccount() {
            super(UserLoginActivity.this);
        }

        protected Object doInBackground(Bundle bundle) {
            Object object = NetworkManager.getInstance(UserLoginActivity.this).createNewDemoAccount(UserLoginActivity.this);
            return object;
        }

        protected void onPostExecute(Object result) {
            if (result != null) {
                DataTypes.DemoAccountBundle contact = (DataTypes.DemoAccountBundle) result;
                // The loading dialog stays open across both tasks with updated text. It is
                // dismissed here only when creation returned null.
                CybezoDialogFactory.updateTipsDialog("正在创建体验帐号...");
                Bundle bundle = new Bundle();
                // Only the login is passed on; the next task logs in with a null password.
                bundle.putSerializable("login", contact.user.getLogin());
                new DemoUserLoginSyncTask().start(bundle);
            } else {
                CybezoDialogFactory.dismissLoading();
            }
            destroyLoader();
        }
    }

    class DemoUserLoginSyncTask extends BackgroundTask {

        public DemoUserLoginSyncTask() {
            super(UserLoginActivity.this, 1);
        }

        /**
         * Same steps as LoginFragment's LoginSyncTask, with a null password and this activity as
         * context and callback.
         */
        protected Object doInBackground(Bundle bundle) {
            username = bundle.getString("login");
            Boolean flag = false;
            try {
                boolean isSuccess = NetworkManager.getInstance(UserLoginActivity.this).userLogin(username, null, UserLoginActivity.this);
                if (isSuccess) {
                    Contact contact = SettingProvider.getContact(UserLoginActivity.this);
                    if (contact != null) {
                        // A null stored login also makes equals false, so a first demo login
                        // clears caches and history as well.
                        if (!contact.getLogin().equals(SettingProvider.get((UserLoginActivity.this), "login"))) {
                            LibraryService.getInstance(UserLoginActivity.this).clearAllCaches();
                            FileUtils.cleanCacheDirDist(UserLoginActivity.this);
                            SettingProvider.setGuidDemoUserLogin(UserLoginActivity.this, false);
                            SettingProvider.appendCompleteUsers(UserLoginActivity.this, username);
                            ExtersionHostoryProvider.clean(UserLoginActivity.this);
                        }
                        flag = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }

        protected void onPostExecute(Object result) {
            destroyLoader();
            if (result != null) {
                // Skips dialogs and navigation when the activity is already closing.
                if (!UserLoginActivity.this.isFinishing()) {
                    if (result instanceof Boolean) {
                        boolean flag = (Boolean) result;
                        CybezoDialogFactory.dismissLoading();
                        if (flag) {
                            // Stored only after success, so later logins compare against this demo
                            // account.
                            SettingProvider.store(UserLoginActivity.this, "login", username);
                            CybezoRedirector.gotoMainRedirector(UserLoginActivity.this, getIntent());
                            supportFinishAfterTransition();
                        }
                    }
                }

            }
        }
    }

}
