/*
 * Dialog that asks for an existing trial account's email and passes it to an OnLoginClickListener.
 * A text watcher strips forbidden characters while keeping the cursor position. The login button
 * is enabled only when the trimmed text passes Utils.isEmail. Both buttons hide the keyboard and
 * dismiss the dialog.
 */
package com.cybezo.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cybezo.R;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.utils.Utils;

public class DemoAccountLogin extends BaseMessageBox {
	private EditText name;

	/**
	 * Set only through setOnLoginClickListener, so it is null unless the caller sets it after
	 * creating the dialog.
	 */
	private OnLoginClickListener mListener;

    public void setOnLoginClickListener(OnLoginClickListener listener){
        this.mListener = listener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        creater = new MessageBoxFactory.Creater();
        creater.mTitle = "请输入已有的体验帐号";
        creater.okText = getString(R.string.login);
        creater.cancelText = getString(R.string.cancel);
		creater.cancelOnTouchOutside = false;
		creater.cancelable = false;
    }
	
	@Override
	public View getDialogContent(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dlg_edittext, null);
		
		name=(EditText)view.findViewById(R.id.edit_name);

		name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String nameStr = name.getText().toString();
				
				// Same character strip as the folder dialog, but without trimming; the cursor is
				// put back after the kept characters that were before it.
				String result = nameStr.replaceAll("[\\\\/:*?<>|\"\n\t\"']", "");
				
				if(nameStr!=null && result!=null && !nameStr.equals(result)){
					// getSelectionEnd can be -1 when there is no selection, so it is clamped to 0.
					int sel = Math.max(0, name.getSelectionEnd());
					// Counts the kept characters before the cursor. For "ab:c" with the cursor at
					// 3, the head "ab:" becomes "ab" and the cursor is put back at 2.
					String head = nameStr.substring(0, sel).replaceAll("[\\\\/:*?<>|\"\n\t\"']", "");
					name.setText(result);
					name.setSelection(head.length());
				}
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String nameStr = name.getText().toString().trim();
				// The login button stays disabled for blank text and for anything Utils.isEmail
				// rejects.
				if(nameStr==null||"".equals(nameStr) || !Utils.isEmail(nameStr)){
					setPositiveButtonEnable(false);
				} else {
					setPositiveButtonEnable(true);
				}
				
			}
		});
		
		return view;
	}

	@Override
	protected void initOkButton() {
		okButton.setText(getString(R.string.login));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The untrimmed text is passed on. The listener is not kept when the dialog is
				// recreated, so it may be null here.
				String email = name.getText().toString();
				
				if (mListener != null) {
					mListener.onLogin(email);
				}
				SystemHelper.HideKeyboard(v);
				DemoAccountLogin.this.dismiss();
			}
		});
		// Login starts disabled until the typed text passes the email check.
		setPositiveButtonEnable(false);
	}

	@Override
	public void initCancelButton() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemHelper.HideKeyboard(v);
				DemoAccountLogin.this.dismiss();
			}
		});
	}
	
	
	/**
	 * Receives the entered text when login is tapped.
	 */
	public  interface OnLoginClickListener {
		void onLogin(String email);
	}
}
