/*
 * Each constructor builds the suggestion adapter once, from the logins SettingProvider returns for
 * this context.
 */
package com.cybezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.cybezo.utils.SettingProvider;

/**
 * The login name field: it offers the logins this device has signed in with.
 */
public class UserNameAutoCompleteEditText extends AutoCompleteTextView {

    public UserNameAutoCompleteEditText(Context context) {
        super(context);
        init(context);
    }

    public UserNameAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserNameAutoCompleteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Suggestions drop down after the first typed character.
        setThreshold(1);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line,
                SettingProvider.getCompleteUsers(context)));
    }
}
