/*
 * Shows the address passed in the "mailbox" intent extra, with an action-bar confirm button that
 * closes the screen.
 */
package com.cybezo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.framework.BaseActivity;

public class MailboxVerified extends BaseActivity {
    @Override
    public String getActivityTag() {
        return null;
    }

    @Override
    public boolean initActionBar() {
        // The confirm button only finishes the activity.
        ActionBarUtils.initConfirmActionBar(this, "重设密码", "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailboxverified);
        // A missing extra yields null, which leaves the TextView empty.
        String mail = getIntent().getStringExtra("mailbox");
        TextView mailbox = (TextView) findViewById(R.id.mailbox);
        mailbox.setText(mail);
    }
}
