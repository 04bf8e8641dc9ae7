/*
 * Sets the creater in onCreate with the title from "Title_Name", OK and cancel texts, and no
 * closing on an outside touch. getDialogContent supplies an edit field prefilled with the item's
 * name and keeps OK enabled only for a non-blank trimmed name. initOkButton keeps the OK text but
 * replaces the click: it trims the name, ignores an empty one, hides the keyboard and dismisses. A
 * name with a forbidden character gets a toast; otherwise a clone of the item carrying the new
 * name goes to the listener's rename. setOnItemOperatorListener must be called before OK is
 * pressed.
 */
package com.cybezo.dialog;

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
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.Item;

import java.util.regex.Pattern;

/**
 * Asks for a new name of the item in the "ItemInfo" argument (title in "Title_Name") and hands a
 * copy of the item carrying that name to the listener's rename (code 30).
 */
public class RenameDialog extends BaseMessageBox {
    private EditText newName;
    /**
     * Used without a null check when OK is clicked.
     */
    private SimpleItemOperatorHandler mListener;

    public void setOnItemOperatorListener(SimpleItemOperatorHandler listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        creater = new MessageBoxFactory.Creater();
        creater.mTitle = getArguments().getString("Title_Name");
        creater.okText = getString(R.string.sure);
        creater.cancelText = getString(R.string.cancel);
        // Only an outside touch is disabled; back still cancels.
        creater.cancelOnTouchOutside = false;
    }

    @Override
    public View getDialogContent(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dlg_content_rename, null);
        newName = (EditText) view.findViewById(R.id.newname);
        Item item = (Item) getArguments().getSerializable("ItemInfo");
        newName.setText(item.getName());
        // Puts the cursor after the old name so typing continues at its end.
        newName.setSelection(newName.getText().length());
        newName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // OK is enabled only for a name that is not blank after trimming.
                setPositiveButtonEnable(s.toString().trim().length() > 0);
            }
        });
        return view;
    }

    @Override
    protected void initOkButton() {
        // Super sets the OK text and a closing click listener; the listener is replaced just
        // below.
        super.initOkButton();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = newName.getText().toString().trim();
                // Repeats the watcher's rule in case OK is pressed with a blank name.
                if (name.length() == 0) {
                    return;
                }
                SystemHelper.HideKeyboard(newName);
                // The dialog closes before the character check, so a refused name leaves the user
                // on the list with only the toast.
                dismiss();
                // The same characters CreateFilderDialog refuses in a folder name.
                if (Pattern.compile("[\\\\/?:*\"'><|]").matcher(name).find()) {
                    // Example: "a/b" or "x?" matches, so only the toast shows and no rename is
                    // sent.
                    ToastManager.showToast(getActivity(), "文件名不能包含以下字符\\ / ? : * \" ' > < |");
                    return;
                }
                try {
                    // setName is applied to the object returned by clone(), not to the argument's
                    // own item.
                    Item item = (Item) ((Item) getArguments().getSerializable("ItemInfo")).clone();
                    item.setName(name);
                    mListener.OnRenameClickedListener(ActionManager.ACTION_RENAME_DO, item, mListener.getCallBack());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        });
        // Sets the starting state: BaseMessageBox builds the content before calling this, so a
        // prefilled non-blank name starts with OK enabled.
        setPositiveButtonEnable(newName.getText().toString().trim().length() > 0);
    }
}
