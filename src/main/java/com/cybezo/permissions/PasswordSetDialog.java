/*
 * Shows a dialog fragment where the user types a password twice and, on confirmation, hands it to
 * a registered listener. onCreateDialog inflates the layout and wires the cancel button, the
 * confirm button and a text watcher, storing the views in fields that the click handlers read
 * later. The confirm button starts disabled and becomes enabled once the first field's text
 * changes. Pressing it compares both fields, and only a matching, non-empty password reaches the
 * listener before the keyboard is hidden and the dialog dismissed.
 */
package com.cybezo.permissions;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.baseutils.ToastManager;

public class PasswordSetDialog extends DialogFragment {

    private EditText password;
    private EditText repeat;
    private Button ok_button;
    private TextView title;
    /**
     * Receives the confirmed password; it must be set through setOnPasswordSetListener before a
     * non-empty matching password is confirmed, because it is called without a null check.
     */
    private OnPasswordSetListener mListener;

    public interface OnPasswordSetListener {
        public void onPasswordSet(String password);
    }

    public void setOnPasswordSetListener(OnPasswordSetListener listener) {
        mListener = listener;
    }

    /**
     * Enables the confirm button; nothing in this class disables it again once it is enabled, so
     * clearing the field afterwards leaves it enabled.
     */
    private void validConfirm() {
        ok_button.setEnabled(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.setpassword, null);
        password = (EditText) contentView.findViewById(R.id.password);
        repeat = (EditText) contentView.findViewById(R.id.repeat);

        title = (TextView) contentView.findViewById(R.id.title_name);
        title.setText("设置密码");
        Button cancel_button = (Button) contentView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemHelper.HideKeyboard(view);
                dismiss();
            }
        });
        ok_button = (Button) contentView.findViewById(R.id.ok_button);
        ok_button.setEnabled(false);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String psw = password.getText().toString();
                // A mismatch shows a toast and returns without dismissing, so the user stays in
                // the dialog and can correct either field.
                if (!psw.equals(repeat.getText().toString())) {
                    ToastManager.showToast(getActivity(), "两次输入的密码不一致");
                    return;
                }
                // An empty but matching password still hides the keyboard and closes the dialog,
                // just without notifying the listener.
                if (null != psw && !"".equals(psw)) {
                    mListener.onPasswordSet(psw);
                }
                SystemHelper.HideKeyboard(password);
                dismiss();
            }
        });
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_style);
        dialog.getWindow().setWindowAnimations(R.style.Animations_Dialog_center);

        password.setHint(getString(R.string.setpassword));
        // Only the first field is watched, so typing in the repeat field alone never enables the
        // confirm button.
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                validConfirm();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        dialog.setContentView(contentView);

        return dialog;
    }

}
