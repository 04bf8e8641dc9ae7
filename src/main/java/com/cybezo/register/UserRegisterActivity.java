/*
 * Registration form that collects email, password, name, phone and enterprise, checks each field
 * locally, and submits them through a background RegisterTask. Tapping done runs registerUser,
 * which stops at the first failing check with a toast; otherwise it packs the values into a Bundle
 * whose keys RegisterTask.doInBackground reads back. Network errors of five field-specific types
 * become error toasts in handleException, and a true result stores the email under the "login"
 * setting and moves on to invite creation. MyTextWatcher strips forbidden characters as the user
 * types, and onBackPressed asks for confirmation only when some field holds text.
 */
package com.cybezo.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.ui.view.ClearEditText;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;

/**
 * 用户注册界面
 */
public class UserRegisterActivity extends BaseActivity {
    private ClearEditText email_addr;// 邮箱地址
    private ClearEditText password;// 密码
    private ClearEditText name;// 姓名
    private ClearEditText phone;// 电话号码
    private ClearEditText enterprise;// 企业名称
    private Button done;// 完成

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);

        email_addr = (ClearEditText) findViewById(R.id.email_addr);
        password = (ClearEditText) findViewById(R.id.password);
        // Password, name, phone and enterprise each get their own watcher; the email field gets
        // none, so characters typed there are left to checkValidEmail on submit.
        password.addTextChangedListener(new MyTextWatcher(password));
        name = (ClearEditText) findViewById(R.id.name);
        name.addTextChangedListener(new MyTextWatcher(name));
        phone = (ClearEditText) findViewById(R.id.phone);
        phone.addTextChangedListener(new MyTextWatcher(phone));
        enterprise = (ClearEditText) findViewById(R.id.enterprise);
        enterprise.addTextChangedListener(new MyTextWatcher(enterprise));

        done = (Button) findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerUser();
            }
        });
    }

    private void registerUser() {
        String email = email_addr.getText().toString();
        String pwd = password.getText().toString();
        String username = name.getText().toString();
        String telPhone = phone.getText().toString();
        String complanyName = enterprise.getText().toString();
        // The && chain short-circuits in field order, so only the first invalid field shows its
        // toast; an empty email with a 5-character password shows just the email prompt.
        if (checkValidEmail(email) && checkValidPassword(pwd)
                && checkValidName(username) && checkValidPhone(telPhone)
                && checkValidEnterprise(complanyName)) {
            // These keys must match the ones RegisterTask.doInBackground reads, or that field
            // reaches the server as null.
            Bundle bundle = new Bundle();
            bundle.putString("email", email);
            bundle.putString("password", pwd);
            bundle.putString("name", username);
            bundle.putString("phone", telPhone);
            bundle.putString("enterprise", complanyName);
            CybezoDialogFactory.createTipsDialog(this, "正在提交...");
            new RegisterTask(this).start(bundle);
        }
    }

    @Override
    public String getActivityTag() {
        return UserRegisterActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        ActionBarHelper.initSimpleActionBar(this,
                getString(R.string.account_register), true);
        return true;
    }

    @Override
    public void onBackPressed() {
        // With every field empty nothing would be lost, so the screen returns to login at once;
        // any typed text leads to a confirmation dialog instead.
        if (checkIsEmpty(email_addr, password, name, phone, enterprise)) {
            SystemHelper.HideKeyboard(email_addr);
            CybezoRedirector.gotoLoginPage(this);
            supportFinishAfterTransition();
        } else {
            showPopDialog("是否取消注册？", "确定", "取消", new PopDialogCallBack() {

                // Cancelling the dialog leaves the form open with its text intact.
                @Override
                public void onCancleClick() {
                }

                @Override
                public void OnItemClickListener(int position, String s) {
                    CybezoRedirector.gotoLoginPage(UserRegisterActivity.this);
                    supportFinishAfterTransition();
                }
            });
        }
    }

    /**
     * Returns true only when editText and every field in textOther are empty, and returns false at
     * the first non-empty one; for fields ("", "a", "b") it stops at the second.
     */
    private boolean checkIsEmpty(EditText editText, EditText... textOther) {
        String text = editText.getText().toString();
        if (text == null || "".equals(text)) {
            if (textOther != null && textOther.length > 0) {
                for (int i = 0; i < textOther.length; i++) {
                    text = textOther[i].getText().toString();
                    if (text != null && !"".equals(text)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * runOnUiThread makes sure the toast is shown on the UI thread, whichever thread
     * handleException is called from.
     */
    protected void showErrorTips(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastManager.showErrorToast(UserRegisterActivity.this, message);
            }
        });
    }

    /**
     * Returns true for the five field error types it turns into toasts; any other type is passed
     * to BaseActivity.handleException and its result returned.
     */
    @Override
    public boolean handleException(NetworkException error) {
        if (error.getExceptionType() == NetworkException.NetExcep.invalid_enterprise_name) {
            showErrorTips("企业名称不能包含以下字符/?:*“‘><");
        } else if (error.getExceptionType() == NetworkException.NetExcep.incorrect_mobile_number) {
            showErrorTips("请输入有效的手机号");
        } else if (error.getExceptionType() == NetworkException.NetExcep.invalid_user_name) {
            showErrorTips("姓名不能包含以下字符/?:*“‘><");
        } else if (error.getExceptionType() == NetworkException.NetExcep.invalid_password) {
            showErrorTips("请使用常见特殊字符，首尾不能有空格");
        } else if (error.getExceptionType() == NetworkException.NetExcep.invalid_email) {
            showErrorTips("请输入有效的邮箱");
        }else {
            return super.handleException(error);
        }
        return true;
    }

    /**
     * username holds the submitted email: doInBackground sets it and onPostExecute stores it as
     * the "login" setting, which relies on the background step finishing before the post step
     * runs.
     */
    class RegisterTask extends BackgroundTask {
        private String username;

        public RegisterTask(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected Object doInBackground(Bundle param) {
            username = param.getString("email");
            String password = param.getString("password");
            String name = param.getString("name");
            String phone = param.getString("phone");
            String enterprise = param.getString("enterprise");
            // The activity itself is passed as the last argument, the same object whose
            // handleException maps the field errors.
            return NetworkManager.getInstance(UserRegisterActivity.this)
                    .userRegister(username, password, name, phone, enterprise,
                            UserRegisterActivity.this);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The loader and loading dialog are cleared before the result is checked, so they
            // close on success, failure and null alike.
            destroyLoader();
            CybezoDialogFactory.dismissLoading();
            // A null result, a non-Boolean result or a finishing activity stops here; a
            // false result leaves the form open.
            if (result != null && !UserRegisterActivity.this.isFinishing() && result instanceof Boolean) {
                boolean bool = (Boolean) result;
                if (bool) {
                    SettingProvider.store(UserRegisterActivity.this, "login",
                            username);
                    CybezoRedirector.gotoInviteCreate(UserRegisterActivity.this);
                    UserRegisterActivity.this.supportFinishAfterTransition();
                }
            }
        }
    }

    // 增加EditText监听
    class MyTextWatcher implements TextWatcher {
        /**
         * Each watcher is bound to the one field it cleans and reads that field's full text rather
         * than the s argument.
         */
        private EditText mText;

        public MyTextWatcher(EditText text) {
            mText = text;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // The text is trimmed before stripping, so surrounding spaces alone never cause a
            // rewrite; only a forbidden character does, and then the spaces are dropped as well.
            String str = mText.getText().toString().trim();
            // Matches any single backslash, slash, colon, asterisk, question mark, angle bracket,
            // pipe, double quote, newline, tab or single quote.
            String reg = "[\\\\/:*?<>|\"\n\t\"']";
            String stripped = str.replaceAll(reg, "");
            if (str != null && stripped != null && !stripped.equals(str)) {
                // setText fires onTextChanged again; that second pass finds nothing left to strip,
                // so the rewrite happens only once.
                mText.setText(stripped);
                // Puts the cursor where the edit began: with "ab" and "/" typed at index 2, the
                // text stays "ab" and the cursor sits at 2. Trimmed spaces can leave the text
                // shorter than start, so the cursor stops at the end.
                mText.setSelection(Math.min(start, stripped.length()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Like the other checks, this returns false after showing exactly one toast, testing the empty
     * case first so it gets its own prompt.
     */
    private boolean checkValidEmail(String email) {
        boolean check = false;

        if ("".equals(email)) {
            ToastManager.showErrorToast(this, "请输入邮箱");
        } else if (!Utils.isEmail(email)) {
            ToastManager.showErrorToast(this, "请输入有效的邮箱");
        } else {
            check = true;
        }
        return check;
    }

    private boolean checkValidPassword(String pwd) {
        boolean check = false;

        if ("".equals(pwd)) {
            ToastManager.showErrorToast(this, "请输入密码");
        } else if (pwd.length() < 6) {
            ToastManager.showErrorToast(this, "请输入8-32位且同时包含字母和数字的密码");
        } else if (!Utils.checkSecurity(pwd)) {
            ToastManager.showErrorToast(this, "请使用常见特殊字符，首尾不能有空格");
        } else {
            check = true;
        }
        return check;
    }

    private boolean checkValidName(String username) {
        boolean check = false;

        if ("".equals(username)) {
            ToastManager.showErrorToast(this, "请输入姓名");
        } else if (!Utils.checkUserName(username)) {
            ToastManager.showErrorToast(this, "姓名不能包含以下字符/?:*“‘><");
        } else {
            check = true;
        }
        return check;
    }

    private boolean checkValidPhone(String telPhone) {
        boolean check = false;

        if ("".equals(telPhone)) {
            ToastManager.showErrorToast(this, "请输入手机号");
        } else if (telPhone.length() != 11) {
            ToastManager.showErrorToast(this, "请输入有效的手机号");
        } else {
            check = true;
        }
        return check;
    }

    private boolean checkValidEnterprise(String complanyName) {
        boolean check = false;

        if ("".equals(complanyName)) {
            ToastManager.showErrorToast(this, "请输入企业名称");
        } else if (!Utils.checkEnterprise(complanyName)) {
            ToastManager.showErrorToast(this, "企业名称不能包含以下字符/?:*“‘><");
        } else {
            check = true;
        }

        return check;
    }
}
