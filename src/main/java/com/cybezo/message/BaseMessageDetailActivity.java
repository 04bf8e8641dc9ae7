package com.cybezo.message;

import android.os.Bundle;
import android.view.View;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Message;
import com.cybezo.network.NetworkException;
import com.cybezo.orm.LibraryService;
import com.cybezo.task.MessageMarkedRead;

/**
 * Base of the screens a message opens. The message comes in the "message" extra; opening it marks
 * it read.
 */
public class BaseMessageDetailActivity extends BaseActivity {

    protected Message mMessage;

    /**
     * The title bar's back button: closes the screen.
     */
    protected View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessage = (Message) getIntent().getSerializableExtra("message");
        setMessageUnread(mMessage);
    }

    /**
     * Marks an unread message read on the server, then in the stored messages.
     */
    protected void setMessageUnread(Message message) {
        markRead(this, message);
    }

    /**
     * Marks an unread message read on the server (a task of host), then in the stored messages.
     */
    public static void markRead(final BaseActivity host, final Message message) {
        if (message == null || message.getId() == null || message.getUnread_count() <= 0) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("message_id", message.getId());
        new MessageMarkedRead(host) {
            @Override
            protected void onPostExecute(Object result) {
                if (Boolean.TRUE.equals(result)) {
                    message.unread_count = 0;
                    LibraryService.getInstance(host).saveMessage(message);
                }
            }

            @Override
            public boolean handleException(NetworkException exception) {
                // Marking read is not worth an error dialog.
                return true;
            }
        }.start(args);
    }
}
