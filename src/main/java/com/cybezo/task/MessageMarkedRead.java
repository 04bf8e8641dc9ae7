/*
 * Background task that marks one message as read: it reads message_id from its arguments and
 * returns whatever NetworkManager.markMessageRead returns, passing itself as the exception
 * callback.
 */
package com.cybezo.task;

import android.os.Bundle;

import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkManager;

/**
 * 标记为已读
 */
public abstract class MessageMarkedRead extends BackgroundTask implements ExceptionHandleCallBack {
    /**
     * Its own task id, so the screen's other tasks (id 0) do not replace it.
     */
    private static final int TASK_ID = 0x6d72;

    public MessageMarkedRead(BaseActivity activity) {
        super(activity, TASK_ID);
    }
    public MessageMarkedRead(BaseFragment fragment) {
        super(fragment, TASK_ID);
    }
    @Override
    protected Object doInBackground(Bundle args) {
        // A missing message_id reads as 0.
        long message_id=args.getLong("message_id");
        return NetworkManager.getInstance(mContext).markMessageRead(message_id, this);
    }
}
