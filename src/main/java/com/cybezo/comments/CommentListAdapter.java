/*
 * Adapts a list of reviews to comment rows. setListSource replaces the rows and refreshes the
 * view. getView inflates or reuses a row, and fills the ReviewInfoHolder kept in its tag with the
 * review and a player for the review's voice clip. Every row reports the same view type here. The
 * type count leaves room for every swipe-menu type, so subclasses can return other types.
 */
package com.cybezo.comments;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybezo.R;
import com.cybezo.baseutils.ConstValues;
import com.cybezo.framework.BaseActivity;
import com.cybezo.media.PlayVoiceListener;
import com.cybezo.model.Review;
import com.cybezo.ui.holder.ReviewInfoHolder;
import com.cybezo.utils.SettingProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a comment list, oldest first. The view type of a row picks its swipe menu
 * (SwipeItemMenuBuilder's TYPE_* values); subclasses override getItemViewType for that.
 */
public class CommentListAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final Handler mHandler;
    /**
     * setListSource copies the caller's elements into this list, so changing the caller's list
     * afterwards does not change the rows until the next call.
     */
    protected final ArrayList<Review> mListSource = new ArrayList<Review>();

    /**
     * @param context the screen (a BaseActivity) the rows open contacts from
     */
    public CommentListAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void setListSource(List<Review> reviews) {
        mListSource.clear();
        // A null list leaves no rows, so getCount returns 0.
        if (reviews != null) {
            mListSource.addAll(reviews);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListSource.size();
    }

    @Override
    public Review getItem(int position) {
        return mListSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mListSource.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        return SwipeItemMenuBuilder.TYPE_COMMENT_USER;
    }

    /**
     * One type per SwipeItemMenuBuilder TYPE_* value.
     */
    @Override
    public int getViewTypeCount() {
        // ListView needs every view type to be below this count, so a subclass's getItemViewType
        // must return a value from 0 to TYPE_REVIEW_INVITER.
        return SwipeItemMenuBuilder.TYPE_REVIEW_INVITER + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, parent, false);
            // The holder is made once for each inflated row and is reused whenever ListView passes
            // the row back as convertView.
            convertView.setTag(new ReviewInfoHolder(mContext, convertView));
        }
        Review review = getItem(position);
        ReviewInfoHolder holder = (ReviewInfoHolder) convertView.getTag();
        // The clip's address is built on every bind from the current server: for review id 42 it
        // ends in "?comment_id=42".
        String voiceUrl = SettingProvider.getCurrentService(mContext).getServerAddr()
                + ConstValues.COMMENT_VOICE_DOWNLOAD + "?comment_id=" + review.id;
        // The context must be a BaseActivity, or this cast fails the first time a row is bound.
        holder.updateValue((BaseActivity) mContext, review, new PlayVoiceListener(mContext, voiceUrl), mHandler);
        return convertView;
    }
}
