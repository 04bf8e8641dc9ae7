/*
 * Runs the login form: saved login and password from SettingProvider are copied into the fields,
 * and the entered values are checked before LoginSyncTask calls NetworkManager.userLogin off the
 * UI thread. After a successful login, if the returned contact's login differs from the stored
 * one, library caches, cache files, the demo-login guide flag and extension history are cleared
 * first. The new login is then stored and the main redirector is opened. A NetworkException passed
 * in the host activity's intent is shown once the activity exists, and enterprise_expired errors
 * are shown in one non-cancelable message box.
 */
package com.cybezo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.baseutils.ToastManager;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.extension.ExtersionHostoryProvider;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.ui.view.UserNameAutoCompleteEditText;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;

public class LoginFragment extends BaseFragment implements NetUtils.WifiInterface {
    private final String TAG = "LoginActivity";
    /**
     * Read in onCreate from the host intent's "exception" extra. It is null when no such extra was
     * sent.
     */
    private NetworkException exception;
    protected LoginViewHolder mHolder;
    private View mParent;
    /**
     * Shared state: onCreateView fills both from settings, LoginSyncTask.doInBackground overwrites
     * them with the submitted values, and its onPostExecute stores username.
     */
    private String username;
    private String password;

    /**
     * Uses the keys LoginSyncTask reads back. A null or empty password is left out, so
     * bundle.getString("password") returns null in the task.
     */
    private Bundle wrapUserInfo(String username, String password) {
        Bundle bundle = new Bundle();
        bundle.putString("login", username);
        if (password != null && !"".equals(password))
            bundle.putString("password", password);
        return bundle;
    }

    @Override
    protected String getFragmentTag() {
        return "UserLogin";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that it is already set when onActivityCreated decides whether to show it.
        exception = (NetworkException) getActivity().getIntent().getSerializableExtra("exception");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (exception != null) {
            // A demo_need_gegister type opens a web page through CybezoRedirector instead of a
            // message box. Every other type goes to showNetworkException.
            if (NetworkException.NetExcep.demo_need_gegister.equals(exception.getExceptionType())) {
                CybezoRedirector.openURI(getActivity(), "https://www.vendor.example");
            } else {
                showNetworkException(exception);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.userloginnew, null);
        // Both fields must be set before initUi, which copies them into the text fields.
        username = SettingProvider.get(mActivity, "login");
         password = SettingProvider.get(mActivity, "password");
        mHolder = new LoginViewHolder();
        mHolder.initUi(mParent);
        return mParent;
    }


    /**
     * Its result is a Boolean that is true only when userLogin succeeded and SettingProvider then
     * returns a contact.
     */
    class LoginSyncTask extends BackgroundTask {

        public LoginSyncTask() {
            super(LoginFragment.this, 1);
        }

        protected Object doInBackground(Bundle bundle) {
            // Writes the outer fields so that onPostExecute stores exactly the username that was
            // sent. A password left out by wrapUserInfo arrives as null.
            username = bundle.getString("login");
            password = bundle.getString("password");
            Boolean flag = false;
            try {
                boolean isSuccess = NetworkManager.getInstance((BaseActivity) getActivity()).userLogin(username, password, LoginFragment.this);
                if (isSuccess) {
                    Contact contact = SettingProvider.getContact(mActivity);
                    if (contact != null) {
                        if (!contact.getLogin().equals(SettingProvider.get((mActivity), "login"))) {
                            LibraryService.getInstance(mActivity).clearAllCaches();
                            FileUtils.cleanCacheDirDist( mActivity);
                            SettingProvider.setGuidDemoUserLogin(mActivity, false);
                            SettingProvider.appendCompleteUsers(getActivity(), username);
                            ExtersionHostoryProvider.clean(getActivity());
                        }
                        // Set whenever a contact exists, whether or not anything was cleared. A
                        // failed login, a null contact or any exception leaves it false.
                        flag = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }

        protected void onPostExecute(Object result) {
            // Called before the checks, so the loader is released even when the fragment has been
            // detached.
            destroyLoader();
            if (result != null) {
                // getActivity() is null once the fragment is detached, and then nothing is
                // touched.
                if (getActivity() != null) {
                    if (result instanceof Boolean) {
                        boolean flag = (Boolean) result;
                        // Dismissed for both outcomes. On false the form simply stays open for
                        // another try.
                        CybezoDialogFactory.dismissLoading();
                        FragmentActivity context = getActivity();
                        if (flag) {
                            // Storing the login only after success makes the next comparison in
                            // doInBackground use this account.
                            SettingProvider.store(context, "login", username);
                            CybezoRedirector.gotoMainRedirector(getActivity(), getActivity().getIntent());
                            context.supportFinishAfterTransition();
                        }
                    }
                }
            }
        }
    }

    /**
     * Owns the form views and wires the keyboard Done/Enter action, the login button and the
     * forgot-password link. initUi must run before doLogin, because doLogin reads these views.
     */
    protected class LoginViewHolder {
        private UserNameAutoCompleteEditText userNameText = null;
        private EditText passwordText = null;
        private Button login = null;
        private TextView forgetPassword;


        public void initUi(View parent) {
            userNameText = (UserNameAutoCompleteEditText) parent.findViewById(R.id.username);
            passwordText = (EditText) parent.findViewById(R.id.password);
            userNameText.setText(username);
            // username is null when nothing was saved. The cursor is moved to the end only when
            // there is text.
            if (username != null) {
                userNameText.setSelection(username.length());
            }
            passwordText.setText(password);
            passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // event is null for plain IME actions, so it is checked before its key code is
                    // read. Returning true consumes the action.
                    if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        doLogin();
                        return true;
                    }
                    return false;
                }
            });
            forgetPassword = (TextView) parent.findViewById(R.id.forgetPassword);
            forgetPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CybezoRedirector.forgetPassword(getActivity());
                }
            });

            login = (Button) parent.findViewById(R.id.login_button);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLogin();
                }
            });
        }

        /**
         * Nothing happens while the version is unsupported or a loading dialog is shown. The
         * dialog check also stops a double tap from starting a second LoginSyncTask.
         */
        public void doLogin() {
            if (!SettingProvider.isCurrentVersionSupported(getActivity())) {
                ((BaseActivity) getActivity()).showInvalidVersionDialog();
            } else {
                if (!CybezoDialogFactory.isLoadingShown()) {
                    InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(userNameText.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
                    // Trimmed before the checks, so whitespace-only input counts as empty. These
                    // locals shadow the outer fields, which the task sets later.
                    String username = userNameText.getText().toString().trim();
                    String password = passwordText.getText().toString().trim();
                    if (username == null || "".equals(username)) {
                        ToastManager.showToast(getActivity(), "请输入邮箱");
                        return;
                    }
                    if (password == null || "".equals(password)) {
                        ToastManager.showToast(getActivity(), "请输入密码");
                        return;
                    }
                    // Only an address that passes Utils.isEmail starts the task. The loading
                    // dialog opened right after it is what the isLoadingShown guard sees.
                    if (Utils.isEmail(username)) {
                        new LoginSyncTask().start(wrapUserInfo(username, password));
                        CybezoDialogFactory.createTipsDialog(getActivity(), "正在登录...");
                    } else {
                        ToastManager.showToast(getActivity(), "请输入有效的邮箱");
                    }
                }
            }
        }
    }

    @Override
    public void loginValidate(String... str) {
    }

    /**
     * Shows at most one box. While mEnterpirseExpiredBox is non-null, further calls do nothing.
     * Its OK handler dismisses it and clears the field so that the next error can be shown.
     * Because it is non-cancelable, only OK closes it.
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
            mEnterpirseExpiredBox.show(getChildFragmentManager(), "EnterpirseExpired");
        }
    }

    /**
     * Non-null from creation until OK is pressed, which is how duplicate boxes are suppressed.
     */
    private BaseMessageBox mEnterpirseExpiredBox;

    @Override
    public boolean handleException(NetworkException exception) {
        boolean handled = false;
        // enterprise_expired is reported as handled after the box is shown. Any other type is
        // decided by BaseFragment.
        if (exception.getExceptionType() == NetworkException.NetExcep.enterprise_expired) {
            handled = true;
            showNetworkException(exception);
        } else {
            handled = super.handleException(exception);
        }
        return handled;
    }

}
