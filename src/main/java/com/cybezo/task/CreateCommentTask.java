package com.cybezo.task;

import android.os.Bundle;

import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkManager;

/**
 * Posts a comment on the file in "ItemInfo": the text in "content", or the recording in
 * "voice_path" of "voice_length" seconds. The answer goes to handleResult, a failure to
 * handException (after handleException got the server's error).
 */
public abstract class CreateCommentTask extends BackgroundTask implements ExceptionHandleCallBack {

    public CreateCommentTask(BaseActivity activity) {
        super(activity, 2);
    }

    @Override
    protected Object doInBackground(Bundle params) {
        Item item = (Item) params.getSerializable("ItemInfo");
        return NetworkManager.getInstance(mContext).createComment(item.getId(), params.getString("content"),
                params.getString("voice_path"), params.getInt("voice_length"), this);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof DataTypes.CreateReviewResponse) {
            handleResult((DataTypes.CreateReviewResponse) result);
        } else {
            handException();
        }
    }

    protected abstract void handleResult(DataTypes.CreateReviewResponse response);

    protected abstract void handException();
}
