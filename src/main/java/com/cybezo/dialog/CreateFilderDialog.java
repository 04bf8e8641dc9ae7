/*
 * Dialog that asks for a folder name and hands a renamed copy of the given Item to a
 * SimpleItemOperatorHandler. While the user types, a text watcher strips forbidden characters and
 * trims the text. It also enables OK only when the name is non-blank. The OK handler checks the
 * name again against a character pattern before calling OnAddFolderClickedListener with
 * ACTION_CREATEFOLDER. onCreate fills the Creater with the title and button texts.
 */
package com.cybezo.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cybezo.R;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateFilderDialog extends BaseMessageBox {
	private EditText foldername;
	private Item mItem;
	private SimpleItemOperatorHandler mListener;
	@SuppressLint("ValidFragment")
	public CreateFilderDialog() {
	}
	

	@SuppressLint("ValidFragment")
	public CreateFilderDialog(Item item,SimpleItemOperatorHandler listene) {
			try {
				// The item is cloned so that renaming does not change the caller's object. If
				// cloning fails, mItem stays null and OK only closes the dialog.
				mItem=(Item) item.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		// Built through the empty constructor, mItem and mListener are null and OK only hides the
		// keyboard and closes.
		mListener = listene;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		creater = new MessageBoxFactory.Creater();
		creater.mTitle = getString(R.string.create_folder);
		creater.okText = getString(R.string.know);
		creater.cancelText = getString(R.string.cancel);
		creater.cancelOnTouchOutside = false;
		creater.cancelable = true;

	}

	@Override
	public View getDialogContent(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.dlg_content_createfolder, null);

		foldername = (EditText) view.findViewById(R.id.foldername);

		foldername.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String nameStr = foldername.getText().toString().trim();

				// Removes backslash, slash, colon, asterisk, question mark, angle brackets, pipe,
				// both quote marks, newline and tab.
				String result = nameStr.replaceAll(
						"[\\\\/:*?<>|\"\n\t\"']", "");

				// Writing back triggers this watcher again. On the second pass nothing is left to
				// strip, so it stops. The written text is also trimmed, so "a:b " becomes "ab" and
				// the cursor moves to the end.
				if (nameStr != null && result != null
						&& !nameStr.equals(result)) {
					foldername.setText(result);
					foldername.setSelection(result.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String nameStr = foldername.getText().toString().trim();
				// Leading and trailing spaces alone do not count as a name.
				if (nameStr == null || "".equals(nameStr)) {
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
		okButton.setText(getString(R.string.sure));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DataTypes.FolderCreate();
				BaseActivity activity = (BaseActivity) getActivity();
				String folder = foldername.getText().toString().trim();
				// A blank name does nothing and leaves the dialog open, though OK is disabled for
				// blank text anyway.
				if ((folder == null) || "".equals(folder)) {

				} else {
					String regEx="[\\/?:*\"'><|]"; 
					Pattern p = Pattern.compile(regEx);   
					Matcher m = p.matcher(folder);
					// On a forbidden character the dialog closes without creating anything and
					// shows a toast listing the characters.
					if(m.find()){
						CreateFilderDialog.this.dismiss();
						String text = "文件夹名不能包含以下字符\\ / ? : * \" ' > < |";

						ToastManager.showToast(getActivity(), text);
						
					}else if (mItem == null || mListener == null) {
						SystemHelper.HideKeyboard(foldername);
						CreateFilderDialog.this.dismiss();
					}else{
						mItem.setName(folder);
						mListener.OnAddFolderClickedListener(ActionManager.ACTION_CREATEFOLDER,mItem,mListener.getCallBack());
						SystemHelper.HideKeyboard(foldername);
						CreateFilderDialog.this.dismiss();
					}
				
				}

			}
		});
		// OK starts disabled until the watcher sees non-blank text.
		setPositiveButtonEnable(false);
	}

	@Override
	public void initCancelButton() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemHelper.HideKeyboard(foldername);
				CreateFilderDialog.this.dismiss();
			}
		});
	}
}
