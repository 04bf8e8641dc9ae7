/*
 * Shows the comment list of one review inside a ReviewCommentList fragment and sends new text or
 * voice comments to it. onCreate reads review_id and, only when it is not negative, lays out the
 * screen and places the fragment in R.id.conent. The fragment reads review_id back from its host
 * activity both for loading and for each CreateReviewCommentTask, and passes task errors to the
 * host's handleException. After a send the list is refreshed and any recipients or groups the
 * server filtered out are reported.
 */
package com.cybezo.review;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.R;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.comments.CommentList;
import com.cybezo.comments.CommentListAdapter;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.task.CreateReviewCommentTask;

import java.util.ArrayList;

/**
 * The comment list of one review, chosen by the "review_id" intent extra, where its owner and
 * reviewers add text and voice comments.
 */
public class ReviewCommentActivity extends BaseActivity {
    /**
     * Defaults to -1 when the intent carries no review_id, which onCreate treats as no review to
     * show.
     */
    private long review_id;

    private CommentList comments = new ReviewCommentList();

    /**
     * The screen's comment list: a named class, so that a re-created screen can re-create it.
     */
    public static class ReviewCommentList extends CommentList {

        /**
         * getActivity returns null once the fragment is detached, so the callers that may run late
         * check the result for null.
         */
        private ReviewCommentActivity host() {
            return (ReviewCommentActivity) getActivity();
        }

        protected long getCommentListID() {
            return host().review_id;
        }

        @Override
        protected void setPermissions() {
            // Only the review's owner and reviewers reach its comments, and each of them may write.
            layout_input.setVisibility(View.VISIBLE);
        }

        @Override
        protected void setAtListener() {

        }

        @Override
        protected Object loadNextPage(Bundle args) {
            // The page arguments are ignored, so every load fetches the same list for this review.
            // A list that already left its screen loads nothing.
            ReviewCommentActivity host = host();
            return host == null ? null : NetworkManager.getInstance(host)
                    .getReviewComment(getCommentListID(),
                            host);
        }

        @Override
        protected String getFragmentTag() {
            return "ReviewCommentListPage";
        }

        @Override
        protected View getHeaderView() {
            return null;
        }

        /**
         * The adapter shares the fragment's activity and handler, so its events go through the
         * list's own handler.
         */
        @Override
        public CommentListAdapter initPageAdapter() {
            return new CommentListAdapter(mActivity, mHandler);
        }

        @Override
        public void onReport(int position) {

        }

        @Override
        protected void sendTextComment(Bundle parmas) {
            // Adds the review id beside the comment fields already in parmas, so the task posts to
            // this review.
            parmas.putLong("review_id", host().review_id);
            new CreateReviewCommentTask(host()) {

                @Override
                protected void handleResult(DataTypes.CreateReviewResponse result) {
                    // The list reloads after every result; users and groups the server filtered
                    // out are then reported through handleAccessException.
                    onPageRefresh();
                    if (result.hasAccessException()) {
                        ArrayList<Contact> users = result.filtered_out_message_receivers;
                        ArrayList<Contact> groups = result.filtered_out_message_groups;
                        handleAccessException(users, groups);
                    }
                }

                @Override
                protected void handException() {
                    // On failure only the loading dialog is closed; the list is not refreshed.
                    CybezoDialogFactory.dismissLoading();
                }

                @Override
                public boolean handleException(NetworkException error) {
                    // The screen shows the error, so the user is told the comment was not sent. A
                    // list that already left its screen shows nothing.
                    ReviewCommentActivity host = host();
                    return host != null && host.handleException(error);
                }

            }.start(parmas);
        }

        @Override
        protected void sendVoiceComment(Bundle parmas) {
            parmas.putLong("review_id", host().review_id);
            // Voice comments drop any "content" text, so only the remaining voice fields in parmas
            // are sent.
            parmas.remove("content");
            new CreateReviewCommentTask(host()) {

                @Override
                protected void handleResult(DataTypes.CreateReviewResponse result) {
                    onPageRefresh();
                    if (result.hasAccessException()) {
                        ArrayList<Contact> users = result.filtered_out_message_receivers;
                        ArrayList<Contact> groups = result.filtered_out_message_groups;
                        handleAccessException(users, groups);
                    }

                }

                @Override
                protected void handException() {
                    CybezoDialogFactory.dismissLoading();
                }

                @Override
                public boolean handleException(NetworkException error) {
                    ReviewCommentActivity host = host();
                    return host != null && host.handleException(error);
                }

            }.start(parmas);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        review_id = getIntent().getLongExtra("review_id", -1);
        // A missing or negative id leaves the activity with no layout and no fragment.
        if (review_id >= 0) {
            setContentView(R.layout.main_contactlist);
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.conent, comments);
            ft.commit();
        }
    }

    @Override
    public String getActivityTag() {
        return ReviewCommentActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        ActionBarUtils.initSimpleActionBar(this,
                getString(R.string.review_comment), true);
        return true;
    }
}
