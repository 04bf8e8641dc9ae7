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
    public MessageMarkedRead(BaseActivity activity) {
        super(activity);
    }
    public MessageMarkedRead(BaseFragment fragment) {
        super(fragment);
    }
    /**
     * This task is its own ExceptionHandleCallBack; subclasses decide how request errors are
     * handled.
     */
    @Override
    protected Object doInBackground(Bundle args) {
        long message_id=args.getLong("message_id");
        // The network result is returned as is, null included.
        return NetworkManager.getInstance(mContext).markMessageRead(message_id, this);
    }
}
