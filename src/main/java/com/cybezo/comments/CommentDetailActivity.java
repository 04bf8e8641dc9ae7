/*
 * Shows the file that a comment message belongs to in a header, with a fragment listing that
 * file's comments underneath. On create or on a new intent, if the inherited message is of comment
 * type and the file is not yet known, GetFileInfoTask takes the number after the last underscore
 * of the message's typed object id and fetches the file; updateUI then fills the header and
 * attaches or reloads the list. The file item is saved in instance state, so a re-created screen
 * skips the fetch. The nested list fragment reaches back to this activity for the item, the shared
 * header view and the @-mention text watcher. The contact picker's result comes back through
 * onActivityResult to append the picked mentions.
 */
package com.cybezo.comments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.ImageLoaderHelper;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.message.BaseMessageDetailActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.Message;
import com.cybezo.model.Review;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.permissions.PermissionsManager;
import com.cybezo.task.CreateCommentTask;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;

import java.util.ArrayList;

public class CommentDetailActivity extends BaseMessageDetailActivity {

    /**
     * The file the comment belongs to. It is null until it is restored or fetched, and reset to
     * null on a new intent. The list fragment reads it for ids and permissions.
     */
    private Item mItemInfo;

    private ImageView album_thumb;
    private TextView album_name;
    private TextView file_desc;

    private View loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_detail_info);
        loading = findViewById(R.id.loading);
        // Stays visible until updateUI succeeds, so a non-comment message or a failed fetch leaves
        // the spinner up.
        loading.setVisibility(View.VISIBLE);

        // Restoring the item lets initUI skip the network fetch and go straight to updateUI.
        if (savedInstanceState != null && savedInstanceState.containsKey("ItemInfo")) {
            mItemInfo = (Item) savedInstanceState.getSerializable("ItemInfo");
        }
        // Must be inflated before initUI, which looks up the header's views, and before the list
        // asks for it through getHeaderView.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.comment_info_header, null);

        initUI();
    }

    /**
     * True only when the item is known, a logged-in contact exists and the two user ids are equal;
     * otherwise false. The adapter uses it to choose each row's swipe menu.
     */
    protected boolean isOwner() {
        if (mItemInfo != null) {
            Contact user = SettingProvider.getContact(this);
            if (user != null) {
                return mItemInfo.getUser_id().equals(user.getId());
            }
        }
        return false;
    }


    private GetFileInfoTask mGetFileInfoTask;
    /**
     * Set by the list fragment's setAtListener, so it is null until the fragment has created its
     * input listener.
     */
    private AtTextWatcher mTextWatcher;

    private View mHeaderView;

    private void initUI() {

        mGetFileInfoTask = new GetFileInfoTask();

        View item_info = mHeaderView.findViewById(R.id.item_info);
        item_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileUtils.isPictureItem(mItemInfo)) {
                    CybezoRedirector.gotoSimpleImageViewer(CommentDetailActivity.this, mItemInfo);
                } else {
                    CybezoRedirector.gotoSimplePdfViewer(CommentDetailActivity.this, mItemInfo);
                }
            }
        });
        album_thumb = (ImageView) mHeaderView.findViewById(R.id.album_thumb);
        album_name = (TextView) mHeaderView.findViewById(R.id.album_name);
        file_desc = (TextView) mHeaderView.findViewById(R.id.file_desc);

        // Only comment messages get a file header; for any other type, nothing is fetched and
        // loading stays shown.
        if (mMessage != null && mMessage.getType().equals(MessageType.comment.name())) {
            if (mItemInfo == null) {
                mGetFileInfoTask.start(new Bundle());
            } else {
                updateUI(mItemInfo);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing the item forces initUI to fetch the new message's file instead of showing the
        // previous one.
        mMessage = (Message) intent.getExtras().getSerializable("message");
        setMessageUnread(mMessage);
        mItemInfo = null;
        initUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate can restore it without a second request.
        outState.putSerializable("ItemInfo", mItemInfo);
        super.onSaveInstanceState(outState);
    }

    private void updateUI(Item item) {

        mItemInfo = item;

        // The type icon is shown first; when the item has a version key, the image loader is also
        // asked to fill the same view, and it is given the icon too.
        int imgRes = FileIconUtils.getFileTypeIcon(FileIconUtils
                .getFileTypes(item));
        if (album_name != null) {
            album_thumb.setImageResource(imgRes);
            if (item.getFile_version_key() != null) {
                ImageLoaderHelper.getInstance(this).loadFileItemThumber(album_thumb, item.getFile_version_key(), item.getId(), imgRes);
            }
        }
        if (album_name != null) {
            album_name.setText(item.getName());
        }
        if (file_desc != null) {
            file_desc.setText(Utils.formatDateTime(item.getModified_at().longValue()) + "  " + Utils.formatSize(item.getSize().longValue()));
        }

        // On the first call the fragment is not yet visible, so it receives the item as an
        // argument and is placed in the comment_list container. Later calls, for example after a
        // new intent, only reload its data.
        if (!mCommenList.isVisible()) {
            FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            args.putSerializable("ItemInfo", item);
            mCommenList.setArguments(args);
            transation.replace(R.id.comment_list, mCommenList);
            transation.commit();
        } else {
            mCommenList.initData();
        }
        // Hidden only here, after a file has been shown.
        loading.setVisibility(View.GONE);
    }

    /**
     * A single instance is kept for the activity's life, so onActivityResult and updateUI address
     * the same list.
     */
    private CommentList mCommenList = new CommentDetailList();

    /**
     * The screen's comment list: a named class, so that a re-created screen can re-create it.
     */
    public static class CommentDetailList extends CommentList {

        /**
         * Casts the fragment's activity; this is null once the fragment is detached, which
         * loadNextPage checks for.
         */
        private CommentDetailActivity host() {
            return (CommentDetailActivity) getActivity();
        }

        @Override
        protected void setAtListener() {
            // 设置AT
            host().mTextWatcher = new AtTextWatcher(host(), msgInput) {
                @Override
                public void onAtInput(Bundle requestParams) {
                    // With a known item, opens the contact picker scoped to this file's id with
                    // the prefix "file_", excluding inactive contacts; the choice returns through
                    // the host's onActivityResult.
                    if (host().mItemInfo != null) {
                        if (requestParams == null) {
                            requestParams = new Bundle();
                        }
                        requestParams.putString("FileID", "file_" + host().mItemInfo.getId());
                        requestParams.putBoolean("exclude_inactive", true);
                        CybezoRedirector.onFileCommentAtContact(host(), requestParams);
                    }
                }
            };
            msgInput.addTextChangedListener(host().mTextWatcher);
        }

        @Override
        protected void setPermissions() {
            // Needs the item set; the input bar is shown only when the item's parsed permissions
            // allow creating a comment.
            if (!PermissionsManager.item_create_comment(host().mItemInfo
                    .parsePermissions())) {
                layout_input.setVisibility(View.GONE);
            } else {
                layout_input.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String getFragmentTag() {
            return "FileCommentList";
        }


        @Override
        protected Object loadNextPage(Bundle args) {
            // Requires mItemInfo to be set. Each page is fetched by the current item's id; a list
            // that already left its screen loads nothing.
            CommentDetailActivity host = host();
            return host == null ? null : NetworkManager.getInstance(mActivity).getMessage(host.mItemInfo.getId(), host);
        }

        @Override
        protected void sendTextComment(Bundle params) {
            showSending();
            params.putSerializable("ItemInfo", host().mItemInfo);
            // Prefers the watcher's original text over convertTransportString. An empty or null
            // result adds no "content" key, so the task gets only the item.
            String text = host().mTextWatcher != null ? host().mTextWatcher.getOriginText() : convertTransportString();
            if (text != null && !"".equals(text)) {
                params.putString("content", text);
            }
            new CreateCommentTask(host()) {

                @Override
                protected void handleResult(DataTypes.CreateReviewResponse response) {
                    // After a send, the list reloads; contacts and groups the server filtered out
                    // are passed to handleAccessException.
                    onPageRefresh();
                    if (host().mTextWatcher != null) {
                        host().mTextWatcher.cleanInput();
                    }
                    if(response.hasAccessException()){
                        ArrayList<Contact>receivers= response.filtered_out_message_receivers;
                        ArrayList<Contact>groups= response.filtered_out_message_groups;
                        handleAccessException(receivers,groups);
                    }
                }

                @Override
                protected void handException() {
                    CybezoDialogFactory.dismissLoading();
                }

                @Override
                public boolean handleException(NetworkException exception) {
                    // Errors go to the host, whose answer decides whether the task treats them as
                    // handled.
                    return host().handleException(exception);
                }
            }.start(params);
            // The input is cleared as soon as the task starts, not only when the result arrives.
            host().mTextWatcher.cleanInput();
        }

        @Override
        protected void sendVoiceComment(Bundle params) {
            showSending();
            params.putSerializable("ItemInfo", host().mItemInfo);
            new CreateCommentTask(host()) {
                @Override
                protected void handException() {
                    CybezoDialogFactory.dismissLoading();
                }

                @Override
                protected void handleResult(DataTypes.CreateReviewResponse response)  {
                    onPageRefresh();
                    if(response.hasAccessException()){
                        ArrayList<Contact>receivers= response.filtered_out_message_receivers;
                        ArrayList<Contact>groups= response.filtered_out_message_groups;
                        handleAccessException(receivers,groups);
                    }
                }

                @Override
                public boolean handleException(NetworkException exception) {
                    // Unlike the text path, this returns false whatever the host did with the
                    // error.
                    host().handleException(exception);
                    return false;
                }
            }.start(params);

            host().mTextWatcher.cleanInput();
        }

        @Override
        protected View getHeaderView() {
            // Reuses the activity's header view, so the file info sits above the comments, with a
            // string for an empty list.
            return getCommentHeader(host().mHeaderView, getString(R.string.empty_comment));
        }

        @Override
        public CommentListAdapter initPageAdapter() {
           CommentListAdapter adapter=new CommentListAdapter(mActivity, mHandler){
                @Override
                public int getItemViewType(int position) {
                    // Each row's view type selects its swipe buttons. For example, when the user
                    // owns the file and another person wrote the row, the type is
                    // TYPE_COMMENT_OWNER, which gives report and delete.
                    Review review=mListSource.get(position);
                   return SwipeItemMenuBuilder.getCommentDetailMenuItemType(mContext,review,host().isOwner());
                }
            };
            return adapter;
        }

        @Override
        public void onReport(int position) {
            Review review=mAdapter.getItem(position);
            // Puts the reviewer into the mention input; this is skipped when there is no watcher
            // or no review at that position.
            if(host().mTextWatcher!=null&&review!=null) {
                reportMember(host().mTextWatcher, review.user);
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: result of the contact picker opened for @-mentions
        if (requestCode == 3 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                // Groups are added before contacts, so mentions are appended in that order.
                ArrayList<Contact> memberList = new ArrayList<>();
                if (data.hasExtra("Select_GroupsList")) {
                    ArrayList<Contact> groupList = (ArrayList<Contact>) data.getSerializableExtra("Select_GroupsList");
                    if (groupList != null) {
                        memberList.addAll(groupList);
                    }
                }
                if (data.hasExtra("Select_ContactsList")) {
                    ArrayList<Contact> contactList = (ArrayList<Contact>) data.getSerializableExtra("Select_ContactsList");
                    if (contactList != null) {
                        memberList.addAll(contactList);
                    }
                }
                // Appends only when at least one group or contact was picked.
                if (memberList != null && memberList.size() > 0 && mCommenList != null) {
                    mCommenList.appendAtMember(memberList, mTextWatcher);
                }
            }
            // Resets the watcher whenever the picker returns OK, even if it returned no data.
            if (mTextWatcher != null) {
                mTextWatcher.setHasStarted(false);
            }
        }
    }


    /**
     * Pressing the dialog's button finishes the activity, since the screen cannot show the file.
     */
    protected void showErrorDialog(String message) {
        BaseMessageBox dlg = MessageBoxFactory.createSimpleTips(
                "提示", "确定", MessageBoxFactory.ALERT_TYPE.ERROR, message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        dlg.show(getSupportFragmentManager(), "confirm");
    }

    class GetFileInfoTask extends BackgroundTask {

        public GetFileInfoTask() {
            super(CommentDetailActivity.this);
        }

        @Override
        protected Object doInBackground(Bundle params) {

            // The id is the text after the last underscore, so "x_123" gives 123. Without an
            // underscore the whole string is parsed, and a non-numeric tail throws
            // NumberFormatException.
            long review_id = Long.parseLong(mMessage.getObject_typed_id().substring(mMessage.getObject_typed_id().lastIndexOf("_") + 1));
            return NetworkManager.getInstance(CommentDetailActivity.this).getFileInfo(review_id, CommentDetailActivity.this);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Only an Item result updates the screen; null or any other result leaves the spinner
            // showing.
            if (result != null && result instanceof Item) {
                updateUI((Item) result);
            }
        }

    }

    @Override
    public String getActivityTag() {
        // This gives "class " plus the fully qualified name, for example "class
        // com.cybezo.comments.CommentDetailActivity".
        return CommentDetailActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        ActionBarUtils.initSimpleActionBar(this, "评论", true, mBackClickListener);
        return true;
    }

    @Override
    public boolean handleException(NetworkException exception) {
        // These three error types show a dialog and count as handled; any other type, and null,
        // goes to the base class.
        if (exception != null) {
            if (exception.getExceptionType() == NetworkException.NetExcep.resource_access_denied) {
                showErrorDialog("您无权访问该评论所在的文件");
                return true;
            } else if (exception.getExceptionType() == NetworkException.NetExcep.resource_not_found) {
                showErrorDialog("文件不存在");
                return true;
            } else if (exception.getExceptionType() == NetworkException.NetExcep.action_permission_denied) {
                showErrorDialog("您无权查看该文件的评论");
                return true;
            }
        }
        return super.handleException(exception);
    }
}
