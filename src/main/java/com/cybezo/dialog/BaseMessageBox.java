/*
 * A DialogFragment that builds its view from the creater field, which must be set before
 * onCreateView. onCreateView inflates message_box and hides the title or the cancel button when
 * their text is null. It lets getDialogContent supply a view in place of the message, then wires
 * the buttons. Subclasses override getDialogContent, initOkButton and initCancelButton to add
 * their own content and behaviour. Back and every dismissal are forwarded to the optional
 * listeners.
 */
package com.cybezo.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cybezo.R;

/**
 * The app's message box: a title, a message and an OK button, as its creater describes them.
 */
public class BaseMessageBox extends DialogFragment {

    /**
     * Read without a null check in onCreateView and the button setup, so it must be assigned
     * first, by MessageBoxFactory or a subclass's onCreate.
     */
    protected MessageBoxFactory.Creater creater;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private OnClickBackListener mOnClickBackListener;
    protected Button okButton;
    /**
     * Shown only when creater.cancelText is non-null.
     */
    protected Button cancelButton;

    /**
     * Told whenever the box goes away, by its button or otherwise.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Told when back closes the box.
     */
    public interface OnClickBackListener {
        void onClickBack();
    }

    public void setOnClickBackListener(OnClickBackListener listener) {
        mOnClickBackListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The platform calls onCancel for back and, when allowed, for a touch outside, so this
        // listener hears both.
        super.onCancel(dialog);
        if (mOnClickBackListener != null) {
            mOnClickBackListener.onClickBack();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after every close, including those that also went through onCancel.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the system title bar; the layout's own title view is used instead.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_box, container, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        if (creater.mTitle != null) {
            title.setText(creater.mTitle);
        } else {
            title.setVisibility(View.GONE);
        }
        TextView message = (TextView) view.findViewById(R.id.message);
        // Called before the buttons are looked up, so an override can build its views here and
        // read them later in initOkButton.
        View content = getDialogContent(inflater);
        if (content != null) {
            message.setVisibility(View.GONE);
            ((ViewGroup) view.findViewById(R.id.dialog_content)).addView(content);
        } else {
            message.setText(creater.mMessage);
        }
        // Both buttons are found before initOkButton and initCancelButton run, so overrides of
        // those can use okButton and the content view together.
        okButton = (Button) view.findViewById(R.id.ok_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setVisibility(creater.cancelText != null ? View.VISIBLE : View.GONE);
        cancelButton.setText(creater.cancelText);
        initOkButton();
        initCancelButton();
        // Only turns these off, so a caller's own setCancelable(false) stays.
        if (!creater.cancelable) {
            // Only ever set to false here; the default cancelable state of a DialogFragment is
            // otherwise kept.
            setCancelable(false);
        }
        // getDialog is null when the fragment runs without a dialog, hence the check.
        if (!creater.cancelOnTouchOutside && getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
        return view;
    }

    /**
     * The view shown in place of the message; null shows the creater's message.
     */
    public View getDialogContent(LayoutInflater inflater) {
        // A non-zero layout must contain a TextView with id tips_message, which receives the
        // creater's message.
        if (creater.contentLayout != 0) {
            View content = inflater.inflate(creater.contentLayout, null);
            ((TextView) content.findViewById(R.id.tips_message)).setText(creater.mMessage);
            return content;
        }
        return null;
    }

    /**
     * OK runs the creater's listener, else closes the box.
     */
    protected void initOkButton() {
        okButton.setText(creater.okText);
        // A creater listener replaces closing, so the box stays open unless that listener
        // dismisses it.
        if (creater.okListener != null) {
            okButton.setOnClickListener(creater.okListener);
        } else {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Cancel (shown when the creater has a cancel text) runs the creater's cancel listener, else
     * closes the box.
     */
    public void initCancelButton() {
        // As with OK, a given cancel listener must close the box itself if it should close.
        if (creater.cancelListener != null) {
            cancelButton.setOnClickListener(creater.cancelListener);
            return;
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setPositiveButtonEnable(boolean enable) {
        // Valid only after onCreateView has set okButton.
        okButton.setEnabled(enable);
    }
}
