/*
 * Stand-alone activity that shows the message screen by placing a MessageFragment into the content
 * container of a simple layout; it returns false from initActionBar.
 */
package com.cybezo.message;

import android.os.Bundle;

import com.cybezo.R;
import com.cybezo.framework.BaseActivity;

public class MessagePageActivity extends BaseActivity {

    private MessageFragment messageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_content);
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
        }
        // replace removes any fragment already in R.id.content, so only this instance is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, messageFragment).commit();
    }

    @Override
    public boolean initActionBar() {
        return false;
    }

    @Override
    public String getActivityTag() {
        return MessagePageActivity.class.toString();
    }
}
