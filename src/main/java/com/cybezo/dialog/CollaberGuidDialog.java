package com.cybezo.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.R;
import com.cybezo.utils.SettingProvider;

/**
 * The guide to collaboration folders, shown the first time a list holds one. The arguments
 * "shouldGuidInsideCollaber" and "shouldGuidOutsideCollaber" say which of the two guides it
 * shows; each is remembered as seen once the dialog is gone.
 */
public class CollaberGuidDialog extends DialogFragment {
    private DialogInterface.OnDismissListener mOnDismissListener;
    private boolean guidInside;
    private boolean guidOutside;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        Bundle args = getArguments();
        if (args != null) {
            guidInside = args.getBoolean("shouldGuidInsideCollaber");
            guidOutside = args.getBoolean("shouldGuidOutsideCollaber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_collaber_guid, container, false);
        view.findViewById(R.id.guid_inside).setVisibility(guidInside ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.guid_outside).setVisibility(guidOutside ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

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

    /**
     * The guides this dialog showed are not shown again.
     */
    public void onDismissed() {
        if (getActivity() == null) {
            return;
        }
        if (guidInside) {
            SettingProvider.setGuideInsideCollabFolder(getActivity(), true);
        }
        if (guidOutside) {
            SettingProvider.setGuideOutsideCollabFolder(getActivity(), true);
        }
    }
}
