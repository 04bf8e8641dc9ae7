/*
 * A DialogFragment listing an optional title followed by the given items in one ArrayAdapter. The
 * title row is drawn and treated as disabled. A row click dismisses the dialog and reports the
 * row's position and text to the callback. The cancel view dismisses it and calls onCancleClick.
 * onStart pins the window to the bottom at full width. Positions count the title row: with title
 * "Share" and items "Mail" and "Link", choosing "Link" reports 2, and without a title it reports
 * 1.
 */
package com.cybezo.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A list of choices sliding in at the bottom of the screen. A title, when given, is the list's
 * first row (position 0) and cannot be chosen; the items follow it. Choosing a row or cancel
 * closes the dialog.
 */
public class BottomSlidinDialog extends DialogFragment {

    private final Context mContext;
    private final String mTitle;
    private final String mCancelText;
    private final PopDialogCallBack mCallBack;
    private final ArrayList<String> mRows = new ArrayList<String>();

    public BottomSlidinDialog(Context context, String title, String cancelText, PopDialogCallBack callBack, String... items) {
        mContext = context;
        mTitle = title;
        mCancelText = cancelText;
        mCallBack = callBack;
        // With a null title no title row is added and every row can be chosen.
        if (title != null) {
            mRows.add(title);
        }
        mRows.addAll(Arrays.asList(items));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_slidin_dialog, container, false);
        ListView list = (ListView) view.findViewById(R.id.dialog_list);
        list.setAdapter(new ArrayAdapter<String>(mContext, R.layout.bottom_slidin_item, mRows) {
            @Override
            public boolean isEnabled(int position) {
                // Example: with a title, position 0 returns false and positions 1 and up return
                // true; without one, all return true.
                return mTitle == null || position > 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Marks the row view itself so the title row is drawn in its disabled state too.
                row.setEnabled(isEnabled(position));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Dismissed before the callback, so the callback can open another dialog without
                // this one still showing.
                dismiss();
                // The position is an index into mRows, so a caller with a title subtracts one to
                // index its own items.
                mCallBack.OnItemClickListener(position, mRows.get(position));
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        cancel.setText(mCancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCallBack.onCancleClick();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's window is laid out by then; setting gravity and
        // size here overrides the default centred, wrapped window.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
