/*
 * Sends a password reset request for an entered email. doSubmit is reached from the button or from
 * the keyboard's done or enter action. It checks the text, disables the button, opens the shared
 * loading dialog and starts ForgetPasswordTask. That task calls NetworkManager in the background,
 * then re-enables the button, opens the mailbox-verified screen on a true result, and dismisses
 * the loading dialog.
 */
package com.cybezo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.network.NetworkManager;
import com.cybezo.utils.Utils;

public class ForgetPassword extends BaseActivity {

	private Button commit;
	private EditText email_addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);

		email_addr = (EditText) findViewById(R.id.email_addr);
		email_addr.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId,
										  KeyEvent event) {
				boolean handled = false;
				// Done and enter both submit; any other action returns false so default handling
				// goes on.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					doSubmit();
					handled = true;
				}
				return handled;
			}
		});
		commit = (Button) findViewById(R.id.commit);
		commit.setClickable(true);
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
	}

	protected void doSubmit() {
		String email = email_addr.getText().toString();
		// Empty input and an invalid address each get their own toast, and no request is sent.
		if (email != null && !"".equals(email)) {
			if (Utils.isEmail(email)) {
				// Disabled so further taps start no second request; onPostExecute enables it
				// again.
				commit.setClickable(false);
				CybezoDialogFactory.createTipsDialog(ForgetPassword.this, "正在提交...");
				new ForgetPasswordTask().start(new Bundle());
			} else {
				ToastManager.showToast(ForgetPassword.this, "请输入有效的邮箱");
			}
		} else {
			ToastManager.showToast(ForgetPassword.this, "请输入邮箱");
		}
	}

	@Override
	public String getActivityTag() {
		return null;
	}

	@Override
	public boolean initActionBar() {
		ActionBarUtils.initSimpleActionBar(this, getString(R.string.forgetpassword), true);
		return true;
	}

	class ForgetPasswordTask extends BackgroundTask {
		public ForgetPasswordTask() {
			super(ForgetPassword.this);
		}

		@Override
		protected Object doInBackground(Bundle params) {
			// The email is read from the field again at run time, not taken from the value checked
			// in doSubmit.
			return NetworkManager.getInstance(ForgetPassword.this)
					.forgetPassword(email_addr.getText().toString(), ForgetPassword.this);
		}

		@Override
		protected void onPostExecute(Object result) {
			destroyLoader();
			if ((Boolean) result) {
				commit.setClickable(true);
				CybezoRedirector.mailboxVerified(ForgetPassword.this, email_addr.getText().toString());
			}
			// Runs for both outcomes, so the button comes back and the loading dialog closes
			// whether or not the request succeeded.
			commit.setClickable(true);
			CybezoDialogFactory.dismissLoading();
		}
	}

}
