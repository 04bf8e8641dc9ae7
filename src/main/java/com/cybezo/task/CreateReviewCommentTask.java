package com.cybezo.task;

import android.os.Bundle;

import com.cybezo.framework.BaseActivity;
import com.cybezo.network.NetworkManager;

/**
 * Posts a comment on the review "review_id": the text in "content", or the recording in
 * "voice_path" of "voice_length" seconds. The answer and a failure go where CreateCommentTask
 * sends them.
 */
public abstract class CreateReviewCommentTask extends CreateCommentTask {

    public CreateReviewCommentTask(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected Object doInBackground(Bundle params) {
        return NetworkManager.getInstance(mContext).createReviewComment(params.getLong("review_id"),
                params.getString("content"), params.getString("voice_path"), params.getInt("voice_length"), this);
    }
}
