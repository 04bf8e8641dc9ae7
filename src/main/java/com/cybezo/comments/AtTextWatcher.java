package com.cybezo.comments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cybezo.R;
import com.cybezo.model.Contact;

import java.util.List;

/**
 * Watches a comment input for a typed "@": the first one opens the member picker (onAtInput) and
 * no other opens until setHasStarted(false). The picked members go in as "@name "; everyone is
 * written "@所有协作者" in the input and "@all" in what is sent (getOriginText).
 */
public abstract class AtTextWatcher implements TextWatcher {

    /**
     * What the server reads as "all collaborators".
     */
    public static final String AT_ALL = "@all";

    protected final Activity mActivity;
    protected final EditText mInput;
    private boolean mHasStarted;
    /**
     * Where the "@" that opened the picker was typed, or -1.
     */
    private int mAtPosition = -1;

    public AtTextWatcher(Activity activity, EditText input) {
        mActivity = activity;
        mInput = input;
    }

    /**
     * An "@" was typed: open the picker; the bundle carries its arguments (null: none yet).
     */
    public abstract void onAtInput(Bundle requestParams);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!mHasStarted && count == 1 && s.charAt(start) == '@') {
            mHasStarted = true;
            mAtPosition = start;
            onAtInput(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void setHasStarted(boolean hasStarted) {
        mHasStarted = hasStarted;
        if (!hasStarted) {
            mAtPosition = -1;
        }
    }

    /**
     * Puts "@name " for each member where the picker's "@" was typed (replacing it), else at the
     * cursor.
     */
    public void appendMembers(List<Contact> members) {
        insertMembers(mInput, mAtPosition, members);
    }

    /**
     * Puts "@name " for each member into the input: in place of the "@" at atPosition when one is
     * there, else at the cursor.
     */
    static void insertMembers(EditText input, int atPosition, List<Contact> members) {
        StringBuilder text = new StringBuilder();
        for (Contact member : members) {
            String name = member.getName() == null ? "" : member.getName();
            text.append(name.startsWith("@") ? "" : "@").append(name).append(' ');
        }
        Editable editable = input.getText();
        if (atPosition >= 0 && atPosition < editable.length() && editable.charAt(atPosition) == '@') {
            editable.replace(atPosition, atPosition + 1, text);
        } else {
            int cursor = Math.max(0, input.getSelectionEnd());
            editable.insert(Math.min(cursor, editable.length()), text);
        }
        input.setSelection(input.getText().length());
    }

    /**
     * The input as it is sent: "@所有协作者" becomes "@all".
     */
    public String getOriginText() {
        return toTransport(mInput.getContext().getString(R.string.all_collaber), mInput.getText().toString());
    }

    public void cleanInput() {
        mInput.setText("");
        setHasStarted(false);
    }

    static String toTransport(String allCollaber, String text) {
        return text.replace(allCollaber, AT_ALL).trim();
    }
}
