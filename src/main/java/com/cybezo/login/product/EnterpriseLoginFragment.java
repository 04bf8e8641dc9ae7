/*
 * Shows an enterprise sign-in screen: the user types an email, a background task looks up the
 * enterprise for it, and that enterprise's login page then opens in a WebView. LoginViewHolder
 * wires the email field and button to login(), which starts GetEnterpriseInfoTask. The task's
 * onResult appends the email and API key to the login URL and calls loadLoginPage. loadLoginPage
 * configures the WebView and scrolls the switcher one screen width over, and onBackPressed scrolls
 * it back to offset 0. A NetworkException passed in the activity intent is read in onCreate and
 * acted on in onActivityCreated.
 */
package com.cybezo.login.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.baseutils.update.UpdateManager;
import com.cybezo.config.ScreenParams;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.login.autocompletetext.UserNameAutoCompleteEditText;
import com.cybezo.login.product.listener.SimpleOnEnterpriseLogoLoadListener;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes.Enterprise;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.view.ScrollerLinearLayout;

public class EnterpriseLoginFragment extends BaseFragment {

    /**
     * Log tag used only by onReceivedError in the WebView client.
     */
    private final String tag = "LoginActivity";
    protected EnterpriseLoginFragment.LoginViewHolder loginViewHolder;
    /**
     * Second error label, hidden together with the holder's errorMsg at the start of each login
     * attempt.
     */
    protected TextView errorMsgView = null;
    WebView loginWebView;
    ImageView logoView;
    View rootView;
    /**
     * Set on the UI thread from the lookup result; its login_url is overwritten with the query
     * string appended.
     */
    Enterprise enterprise;
    /**
     * Non-null while the expired dialog is up; showExpiredDialog checks it so a second dialog is
     * not stacked on the first.
     */
    BaseMessageBox messageBox;
    /**
     * Prefill for the email field, taken from the saved contact's login; stays null when no
     * contact is stored.
     */
    String email;
    private ScrollerLinearLayout switcher;
    /**
     * Read from the host activity's intent in onCreate, so it is already set when
     * onActivityCreated checks it.
     */
    private NetworkException exception;

    /**
     * 主要是为了处理企业过期时的提示
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The demo_need_gegister type closes the host activity instead of showing a dialog; any
        // other type shows its message through showExpiredDialog.
        if (exception != null) {
            if (NetExcep.demo_need_gegister.equals(exception.getExceptionType())) {
                getActivity().supportFinishAfterTransition();
            } else {
                showExpiredDialog(exception);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the intent carries no "exception" extra, in which case onActivityCreated does
        // nothing.
        exception = (NetworkException) getActivity().getIntent().getSerializableExtra("exception");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.userloginnew_enterprise, null);
        switcher = (ScrollerLinearLayout) rootView.findViewById(R.id.switcher);
        // Both panels are sized to exactly one screen width, matching the screenWidth scroll
        // offset used to move between them in loadLoginPage and onBackPressed.
        rootView.findViewById(R.id.email_panel).getLayoutParams().width = ScreenParams.screenWidth;
        loginWebView = (WebView) rootView
                .findViewById(R.id.web_login);
        View view = rootView.findViewById(R.id.web_panel);
        view.getLayoutParams().width = ScreenParams.screenWidth;
        view.getLayoutParams().height = ScreenParams.screenHeight;
        loginWebView.setVisibility(View.VISIBLE);

        Contact contact = SettingProvider.getContact(getActivity());
        if (contact != null) {
            email = contact.getLogin();
        }


        errorMsgView = (TextView) rootView
                .findViewById(R.id.errorMsgShow);
        // The holder is created after email is read, because bindViews copies email into the
        // username field.
        loginViewHolder = new EnterpriseLoginFragment.LoginViewHolder();
        loginViewHolder.bindViews(rootView);
        logoView = (ImageView) rootView.findViewById(R.id.loginlogo);
        // Success and failure both hand a bitmap to showLogo, which ignores a null one and
        // switches to the UI thread itself.
        EnterpriseLoginIconLoader.getInstance(getActivity()).loadLogo(new SimpleOnEnterpriseLogoLoadListener() {
            @Override
            public void onLogoLoaded(Bitmap bitmap) {
                showLogo(bitmap);
            }

            @Override
            public void onLogoLoadFailed(Bitmap bitmap) {
                showLogo(bitmap);
            }
        });
        return rootView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void loadLoginPage(Enterprise enterprise) {
        loginWebView.getSettings().setJavaScriptEnabled(true);
        loginWebView.getSettings().setDomStorageEnabled(true);// 设置Web开启DomStorage API
        loginWebView.getSettings().setUseWideViewPort(true);
        loginWebView.getSettings().setSavePassword(false);
        // The cache mode is only set on API 19 and up; older versions keep the WebView default.
        if (Build.VERSION.SDK_INT >= 19) {
            loginWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        loginWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Calls a setSize function the page itself must define, passing the view's pixel
                // size; a 1080x1920 view yields javascript:setSize(1080,1920);.
                view.loadUrl("javascript:setSize(" + view.getWidth()
                        + "," + view.getHeight() + ");");
                // Posted to a new Handler so hiding the spinner and copying the page title into
                // the header run after this callback returns.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                        ((TextView) rootView.findViewById(R.id.title)).setText(loginWebView.getTitle());
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AppDebug.log(tag, " =======================================>>>>>>>>>>>>>>>> " + errorCode + " description " + description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView and true is returned, so links
                // stay inside the fragment rather than going to another app.
                view.loadUrl(url);
                view.getSettings().setLoadsImagesAutomatically(true);
                return true;
            }
        });

        loginWebView.setWebChromeClient(new WebChromeClient() {

        });

        // JSLoginined declares no methods of its own, so the page gets a "loader" object and
        // nothing more from this class.
        loginWebView.addJavascriptInterface(new JSLoginined(), "loader");
        loginWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        loginWebView.removeJavascriptInterface("accessibility");
        loginWebView.removeJavascriptInterface("accessibilityTraversal");
        // The URL already carries the email and api_key parameters added in
        // GetEnterpriseInfoTask.onResult.
        loginWebView.loadUrl(enterprise.login_url);
        loginWebView.setVisibility(View.VISIBLE);
        // The spinner is hidden and the header shows the loading text right away; onPageFinished
        // later replaces that text with the page title.
        rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        rootView.findViewById(R.id.Lin_back).setVisibility(View.VISIBLE);
        // The header back button shares onBackPressed with the system back key.
        rootView.findViewById(R.id.Lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) rootView.findViewById(R.id.title)).setText(R.string.loading_1_with_ending);
        // Slides to the web panel and hides the host activity's panel; onBackPressed reverses
        // both.
        switcher.smoothScrollTo(ScreenParams.screenWidth, 0, 800);
        if (hostActivity != null && hostActivity instanceof UserLoginActivity) {
            ((UserLoginActivity) hostActivity).setPanelVisibility(View.GONE);
        }
    }

    protected void showExpiredDialog(NetworkException networkException) {
        // The OK handler dismisses and nulls the box, so a later call can show a new one; while it
        // is up, further calls are ignored.
        if (messageBox == null) {
            messageBox = MessageBoxFactory.createMessageBox(getString(R.string.tips), getString(R.string.ok), networkException.getMessage(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageBox.dismiss();
                    messageBox = null;
                }
            });
            // Not cancelable, so only the OK button closes it and clears messageBox.
            messageBox.setCancelable(false);
            messageBox.show(getChildFragmentManager(), "EnterpirseExpired");
        }
    }

    @Override
    protected String getPageName() {
        return "UserLogin";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the environment label each time the fragment resumes, for example after
        // returning from the environment screen that the label's click opens.
        loginViewHolder.updateEnvironment();
    }

    public class JSLoginined {
        public JSLoginined() {
        }
    }

    protected class LoginViewHolder {

        private UserNameAutoCompleteEditText usernameEdit;
        private Button loginButton;
        private TextView errorMsg;
        private TextView currentEnv;
        private View envLine;

        protected LoginViewHolder() {
            usernameEdit = null;
            loginButton = null;
            errorMsg = null;
            currentEnv = null;
        }

        public void login() {
            // An outdated app version triggers an update check and stops before any lookup; an
            // already-showing message box also blocks a new request, so repeated taps do not start
            // extra tasks.
            BaseActivity activity = (BaseActivity) getActivity();
            if (!SettingProvider.isVersionValid(activity)) {
                UpdateManager.getInstance(activity).checkUpdate(activity);
                return;
            }
            if (MessageBoxFactory.isShowing()) {
                return;
            }
            errorMsg.setVisibility(View.GONE);
            errorMsgView.setVisibility(View.GONE);
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
            // Trimmed, so input of only spaces counts as empty and shows the please-enter-email
            // prompt.
            String email = usernameEdit.getText().toString().trim();
            if (email != null && !"".equals(email)) {
                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                // The lookup runs as a background task; the loading box shown next is closed in
                // onResult only when the result is an Enterprise.
                TaskBuilder.getInstance().startTask(new GetEnterpriseInfoTask(), bundle);
                MessageBoxFactory.showLoading(activity, getString(R.string.loading_1_with_ending));
            } else {
                MessageBoxFactory.showMessage(activity, getString(R.string.please_enter_email));
            }
        }

        public void bindViews(View view) {
            usernameEdit = (UserNameAutoCompleteEditText) view
                    .findViewById(R.id.username);
            errorMsg = (TextView) view.findViewById(R.id.errorMsg);
            envLine = view.findViewById(R.id.line_env);
            currentEnv = (TextView) view.findViewById(R.id.current_env);
            // Uses the fragment's email field; setSelection puts the cursor after the prefilled
            // text.
            usernameEdit.setText(email);
            if (email != null) {
                usernameEdit.setSelection(email.length());
            }
            usernameEdit
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // The keyboard Done action or a hardware Enter key both submit; other
                            // actions return false so default handling continues.
                            if (actionId == EditorInfo.IME_ACTION_DONE
                                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                login();
                                return true;
                            }
                            return false;
                        }
                    });
            loginButton = (Button) view.findViewById(R.id.login_button);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });
            // Called here as well as in onResume so the label is right from the first display.
            updateEnvironment();
        }

        public void updateEnvironment() {
            // Only non-release builds show the environment row and let a tap on the name open the
            // environment screen.
            if (!AppDebug.isReleaseBuild) {
                envLine.setVisibility(View.VISIBLE);
                currentEnv.setText(SettingProvider.getCurrentEnvironment(getActivity()).name);
                currentEnv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CybezoRedirector.redirectToEnvironment(getActivity(), SettingProvider.getCurrentEnvironment(getActivity()));
                    }
                });
            } else {
                envLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 查询企业信息的Task.
     */
    class GetEnterpriseInfoTask extends BaseProcessable {

        /**
         * Written in doInBackground and read in onResult to build the query string, so each task
         * instance serves one request.
         */
        String email;

        @Override
        protected Object doInBackground(Bundle bundle) {
            email = bundle.getString("email", "");
            // onResult acts only on an Enterprise result and ignores null or any other object.
            return NetworkManager.getInstance(getActivity()).getEnterpriseInfo(email, EnterpriseLoginFragment.this);
        }

        @Override
        protected void onResult(final Object result) {
            // Skips the result when the fragment is detached or the lookup returned null.
            if (getActivity() == null || result == null) {
                return;
            }
            if (result instanceof Enterprise) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enterprise = (Enterprise) result;
                        // With login_url L, email a@b and API key K, this yields
                        // L?email=a%40b&api_key=K, since Uri.encode escapes the @.
                        StringBuilder builder = new StringBuilder(enterprise.login_url);
                        builder.append("?").append("email=").append(Uri.encode(email)).append("&").append("api_key=").append(NetworkManager.apiKey);
                        enterprise.login_url = builder.toString();
                        loadLoginPage(enterprise);
                        // Closes the loading box opened by login().
                        MessageBoxFactory.dismiss(100);
                    }
                });
            }
        }
    }

    protected void showLogo(final Bitmap bitmap) {
        // Drops the bitmap if the fragment has no activity, the activity is finishing, or the
        // loader passed null; otherwise the view is updated on the UI thread.
        if (getActivity() != null && !getActivity().isFinishing() && bitmap != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logoView.setImageBitmap(bitmap);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        // A non-zero scroll means the web panel is showing: the view slides back, the host panel
        // reappears, the keyboard is hidden and true reports the back press as handled. At offset
        // 0, false leaves the back press to the caller.
        if (switcher.getScrollX() != 0) {
            switcher.smoothScrollTo(0, 0, 800);
            if (hostActivity != null && hostActivity instanceof UserLoginActivity) {
                ((UserLoginActivity) hostActivity).setPanelVisibility(View.VISIBLE);
            }
            SystemHelper.hideSoftInput(rootView);
            result = true;
        }
        return result;
    }
}
