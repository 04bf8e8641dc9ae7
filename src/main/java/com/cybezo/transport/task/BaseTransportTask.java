/*
 * Base for transfer jobs run as Callable<String>: call() reports RESULT_OK or RESULT_ERROR, and
 * each subclass supplies cancel(), a string key and the item it moves.
 */
package com.cybezo.transport.task;

import android.content.Context;

import com.cybezo.model.LocalcontentItem;

import java.util.concurrent.Callable;

/**
 * <p/>
 * 传输文件
 * <p/>
 */
public abstract class BaseTransportTask implements Callable<String> {

    public static final String RESULT_OK = "result_ok";
    public static final String RESULT_ERROR = "result_exception";

    protected Context mContext;

    public BaseTransportTask(Context context) {
        this.mContext = context;
    }

    public abstract boolean cancel();

    public abstract String getThreadKey();

    /**
     * 获取传输任务之前的基本信息
     *
     * @return
     */
    public abstract LocalcontentItem getLocalItem();

}
