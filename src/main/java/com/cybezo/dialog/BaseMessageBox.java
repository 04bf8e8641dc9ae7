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

    protected MessageBoxFactory.Creater creater;
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Told whenever the box goes away, by its button or otherwise.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        ((TextView) view.findViewById(R.id.message)).setText(creater.mMessage);
        Button ok = (Button) view.findViewById(R.id.ok_button);
        ok.setText(creater.okText);
        if (creater.okListener != null) {
            ok.setOnClickListener(creater.okListener);
        } else {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return view;
    }
}
