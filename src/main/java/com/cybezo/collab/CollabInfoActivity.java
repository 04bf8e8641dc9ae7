/*
 * Shows a collaboration invitation carried by a Message and lets the user accept it or open the
 * shared item. updateUI fills the header straight from the message's CollabItemBundle. Meanwhile
 * GetCollabInfo fetches the full collaboration by collab_id in the background and hands it to
 * update, which picks the invalid, pending, accepted or rejected layout. AcceptCollabInfo posts
 * the acceptance and, on success, sets the cached state to accepted and redraws through update.
 * mCollabInfo is the state these steps share, and onNewIntent clears it when a new message
 * arrives.
 */
package com.cybezo.collab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.message.BaseMessageDetailActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Message;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.Utils;
import com.material.widget.Button;

public class CollabInfoActivity extends BaseMessageDetailActivity {

    private TextView name;
    private TextView collab_title;
    private TextView collab_data;
    private TextView collab_group_name;
    private TextView collab_words;
    private TextView collab_desc;
    private ImageView file_preview;

    private View reject_content;
    private View content_body;
    private View content;
    private View mLoading;
    private Button accept;

    /**
     * Latest collaboration from the server; null before a fetch succeeds and after onNewIntent,
     * and read by update and AcceptCollabInfo.
     */
    private DataTypes.CollabInfo mCollabInfo;
    /**
     * One fetch task, created lazily and restarted for each message.
     */
    private GetCollabInfo mGetCollabInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.collab_info);
        // mMessage is inherited; without it the method returns before any view is bound or the
        // fetch is started.
        if (mMessage == null) {
            return;
        }

        content = findViewById(R.id.content);

        mLoading = findViewById(R.id.loading);
        // Only the loading indicator shows until update receives the fetch result; both the body
        // and the reject panel start hidden.
        mLoading.setVisibility(View.VISIBLE);
        content_body = findViewById(R.id.content_body);
        content_body.setVisibility(View.GONE);
        reject_content = findViewById(R.id.reject_content);
        reject_content.setVisibility(View.GONE);

        // Created before updateUI, which starts it through updateCollaberInfo.
        mGetCollabInfo = new GetCollabInfo();
        collab_title = (TextView) findViewById(R.id.collab_title);
        collab_data = (TextView) findViewById(R.id.collab_data);
        collab_group_name = (TextView) findViewById(R.id.collab_group_name);
        collab_desc = (TextView) findViewById(R.id.collab_desc);
        collab_words = (TextView) findViewById(R.id.collab_words);

        file_preview = (ImageView) findViewById(R.id.file_preview);
        name = (TextView) findViewById(R.id.name);
        accept = (Button) findViewById(R.id.accept);

        // The views must be bound first because updateUI writes the header texts at once, while
        // the detailed state arrives later in update.
        updateUI(mMessage);

    }

    /**
     * Starts the background fetch, then fills the header from the message alone, so the header
     * shows before the network answers. A collab_type of "group" uses the group title format and
     * shows the group name line only when group_name is set; any other type uses the plain title
     * and hides that line.
     */
    protected void updateUI(Message message) {
        Message.CollabItemBundle bundle = message.getMessageContent(Message.CollabItemBundle.class);
        updateCollaberInfo(message);

        if ("group".equals(bundle.collab_type)) {
            String title = String.format(getResources().getString(R.string.collab_info_title_info_group), bundle.sender_name);
            collab_title.setText(title);
            if (bundle.group_name != null) {
                collab_group_name.setText("群组名：" + bundle.group_name);
                collab_group_name.setVisibility(View.VISIBLE);
            } else {
                collab_group_name.setVisibility(View.GONE);
            }
        } else {
            String title = String.format(getResources().getString(R.string.collab_title_info), bundle.sender_name);
            collab_title.setText(title);
            collab_group_name.setVisibility(View.GONE);
        }

        // The date is the message's modified time, not a field of the fetched collaboration.
        collab_data.setText(Utils.formatDateTime(message.getModified_at()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Expects the intent's extras to hold the new Message as a serializable under "message".
        mMessage = (Message) intent.getExtras().getSerializable("message");
        setMessageUnread(mMessage);

        mLoading.setVisibility(View.VISIBLE);
        // Clearing is needed because GetCollabInfo only assigns mCollabInfo on a CollabInfo
        // result; without it, a failed fetch for the new message would redraw the previous
        // collaboration instead of the invalid panel.
        mCollabInfo = null;

        updateCollaberInfo(mMessage);

        updateUI(mMessage);
    }

    /**
     * Lazily creates the fetch task and starts it with the message's collab_id under the
     * "collab_id" key, which GetCollabInfo.doInBackground reads back.
     */
    private void updateCollaberInfo(Message message) {

        if (mGetCollabInfo == null) {
            mGetCollabInfo = new GetCollabInfo();
        }
        Bundle args = new Bundle();
        args.putLong("collab_id", message.getMessageContent(Message.CollabItemBundle.class).collab_id);
        mGetCollabInfo.start(args);
    }

    /**
     * Redraws the body from a fetched collaboration; null means the server returned none and shows
     * the invalid-invitation panel. Every caller in this class passes mCollabInfo, so the reads of
     * mCollabInfo below see the same object as collab.
     */
    public void update(DataTypes.CollabInfo collab) {

        // 协作邀请已接受
        // 协作邀请已忽略（正常情况下点开就已经是accept 成1了）
        // 无效协作

        content.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);

        if (collab == null) {
            //collab == null 为无效协作
            Message.CollabItemBundle collabItemBundle = mMessage
                    .getMessageContent(Message.CollabItemBundle.class);
            TextView collab_error_msg = (TextView) findViewById(R.id.collab_error_msg);
            // A null sender_name yields an empty name in the error text; otherwise the name is
            // trimmed, so " Li " becomes "Li".
            collab_error_msg.setText(String.format(getString(R.string.invalid_collabinfo),
                    collabItemBundle.sender_name != null ? collabItemBundle.sender_name
                            .trim() : ""));
            reject_content.setVisibility(View.VISIBLE);
            content_body.setVisibility(View.GONE);
            accept.setVisibility(View.GONE);
        } else {

            // The owner enterprise line reuses collab_group_name and overwrites any group name set
            // by updateUI, but only when the owner's enterprise id differs from the user's.
            if (collab.owner_enterprise_name != null && collab.owner_enterprise_id != collab.user_enterprise_id) {
                collab_group_name.setText("来自" + collab.owner_enterprise_name);
                collab_group_name.setVisibility(View.VISIBLE);
            }

            name.setText(mCollabInfo.item.getName());
            // An item that is not external is flagged as an invited collab folder here, before the
            // open-folder listener can pass the item on.
            if (mCollabInfo.item.getIs_external_collab_folder()) {
                file_preview.setImageResource(R.drawable.folder_external);
            } else {
                mCollabInfo.item.setIs_invited_collab_folder(true);
                file_preview.setImageResource(R.drawable.folder_collab);
            }
            Message.CollabItemBundle collabItemBundle = mMessage
                    .getMessageContent(Message.CollabItemBundle.class);
            // The invitation text shows only when it is non-null and non-empty.
            if (collabItemBundle.invitation_message != null && !"".equals(collabItemBundle.invitation_message)) {
                collab_words.setText(collabItemBundle.invitation_message);
                collab_words.setVisibility(View.VISIBLE);
            } else {
                collab_words.setVisibility(View.GONE);
            }

            // accepted 0 is pending: the button accepts, labelled for a folder or a file, and each
            // tap starts a new AcceptCollabInfo with the collaboration id.
            if (collab.accepted == 0) {
                content_body.setVisibility(View.VISIBLE);
                reject_content.setVisibility(View.GONE);
                if (collab.item.isFolder()) {
                    accept.setText(getString(R.string.accept_folder));
                } else {
                    accept.setText(getString(R.string.accept_file));
                }

                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                        args.putLong("collab_id", collab.id);
                        AcceptCollabInfo acceptCollabInfo = new AcceptCollabInfo();
                        acceptCollabInfo.start(args);
                    }
                });

                accept.setVisibility(View.VISIBLE);
                collab_desc.setVisibility(View.VISIBLE);
            } else if (collab.accepted == 1) {
                // accepted 1 means the invitation is taken: the button opens the item, sending
                // folders to openDirector, pictures to the file viewer and any other file to the
                // PDF viewer.
                content_body.setVisibility(View.VISIBLE);
                reject_content.setVisibility(View.GONE);
                if (collab.item.isFolder()) {
                    accept.setText(getString(R.string.open_folder));

                    accept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CybezoRedirector.openDirector(CollabInfoActivity.this, collab.item, true);

                        }
                    });
                    accept.setVisibility(View.VISIBLE);
                } else {
                    accept.setText(getString(R.string.open_file));

                    accept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (FileUtils.isPictureItem(collab.item)) {
                                CybezoRedirector.gotoFileViewer(CollabInfoActivity.this, collab.item, null);
                            } else {
                                CybezoRedirector.gotoPdfViewer(CollabInfoActivity.this, collab.item);
                            }
                        }
                    });

                    accept.setVisibility(View.VISIBLE);
                }

                collab_desc.setVisibility(View.GONE);
            } else if (collab.accepted == 2) {
                // accepted 2 shows the reject panel; any other value leaves the panels as they
                // were, apart from content and loading.
                reject_content.setVisibility(View.VISIBLE);
                content_body.setVisibility(View.GONE);
                collab_desc.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the collaboration for the "collab_id" in args off the main thread.
     */
    class GetCollabInfo extends BackgroundTask {

        public GetCollabInfo() {
            super(CollabInfoActivity.this);
        }

        @Override
        protected Object doInBackground(Bundle args) {
            long collab_id = args.getLong("collab_id");

            Object result = NetworkManager.getInstance(CollabInfoActivity.this).getCollabInfo(collab_id, CollabInfoActivity.this);
            // A null reply becomes Boolean false, which onPostExecute treats like any result that
            // is not a CollabInfo.
            if (result == null) {
                return false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Only a CollabInfo replaces mCollabInfo; otherwise the current value, null on a first
            // load or after onNewIntent, goes to update and the invalid panel shows.
            if (result != null && result instanceof DataTypes.CollabInfo) {
                mCollabInfo = (DataTypes.CollabInfo) result;
            }
            update(mCollabInfo);
        }
    }

    /**
     * Sends the acceptance for the collab_id in args.
     */
    class AcceptCollabInfo extends BackgroundTask {

        public AcceptCollabInfo() {
            super(CollabInfoActivity.this);
        }

        @Override
        protected Object doInBackground(Bundle args) {
            long collab_id = args.getLong("collab_id");

            return NetworkManager.getInstance(CollabInfoActivity.this).acceptCollabInfo(collab_id, CollabInfoActivity.this);
        }

        @Override
        protected void onPostExecute(Object result) {

            // On true the local state is set to accepted without a refetch, so update switches the
            // button from accept to open.
            if ((Boolean) result) {
                mCollabInfo.accepted = 1;
                ToastManager.showToast(CollabInfoActivity.this, "已接受协作邀请");
            }
            update(mCollabInfo);
            content.setVisibility(View.VISIBLE);

            destroyLoader();
        }
    }

    @Override
    public boolean handleException(NetworkException exception) {
        // Only the listed exception types (no connection, and the two that sign the user out)
        // reach the base handler; all others are reported as handled by returning true.
        if (exception != null
                && (exception.getExceptionType() == NetworkException.NetExcep.exception_know_host
                || exception.getExceptionType() == NetworkException.NetExcep.enterprise_expired
                || exception.getExceptionType() == NetworkException.NetExcep.authentication_failed)) {
            return super.handleException(exception);
        }
        return true;
    }

    @Override
    public String getActivityTag() {
        // The tag is the class's toString, e.g. "class com.cybezo.collab.CollabInfoActivity".
        return CollabInfoActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        // Uses a fixed title and the inherited mBackClickListener for the back action.
        ActionBarUtils.initSimpleActionBar(this, "协作邀请", true, mBackClickListener);
        return true;
    }
}
