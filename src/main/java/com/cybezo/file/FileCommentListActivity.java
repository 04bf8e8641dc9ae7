/*
 * Shows and sends comments on the one file or folder passed as "ItemInfo". A FileCommentList
 * fragment loads the comments by item id and posts text or voice comments through
 * CreateCommentTask. For collaboration folders or files, the fragment puts an AtTextWatcher on the
 * input. Typing @ opens a contact picker, whose result comes back here under request code 3 and is
 * added as mentions. The fragment reaches the item and the watcher through its host activity, so
 * both of them live on the activity.
 */
package com.cybezo.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.comments.AtTextWatcher;
import com.cybezo.comments.CommentList;
import com.cybezo.comments.CommentListAdapter;
import com.cybezo.comments.SwipeItemMenuBuilder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.Review;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.permissions.PermissionsManager;
import com.cybezo.task.CreateCommentTask;

import java.util.ArrayList;

public class FileCommentListActivity extends BaseActivity {
    private Item item;
    /**
     * Created with each activity instance; onCreate's replace puts it into the content area.
     */
    private CommentList comment = new FileCommentList();

    /**
     * The screen's comment list: a named class, so that a re-created screen can re-create it.
     */
    public static class FileCommentList extends CommentList {

        /**
         * Returns null once the fragment is detached; loadNextPage is the only caller here that
         * checks this.
         */
        private FileCommentListActivity host() {
            return (FileCommentListActivity) getActivity();
        }

        @Override
        protected void setAtListener() {
            // Installs the @-watcher at most once: only when the item is a collaboration folder or
            // the loaded comments mark a collaboration file, and no watcher exists yet. It first
            // copies the collaboration flags from the comment response into the item, so isOwner
            // sees the server's values.
            if ((host().item.isCollaberFolder() || (mComments != null && mComments.isCollaberFile())) && host().mTextWatcher == null) {
                if (mComments != null) {
                    host().item.setIs_invited_collab_folder(mComments.is_invited_collab_folder);
                    host().item.setIs_external_collab_folder(mComments.is_external_collab_folder);
                    host().item.setIs_owned_collab_folder(mComments.is_owned_collab_folder);
                }
                host().mTextWatcher = new AtTextWatcher(host(), msgInput) {
                    @Override
                    public void onAtInput(Bundle bundle) {
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        // Tells the picker which item the mention belongs to; an item with id 42,
                        // for example, gives "file_42".
                        bundle.putString("item_typed_id", "file_" + host().item.getId());
                        CybezoRedirector.CollabFolderAtContact(host(), bundle);
                    }
                };
                msgInput.addTextChangedListener(host().mTextWatcher);
            }
        }

        @Override
        protected void setPermissions() {
            // The input row is shown only when the item's permissions allow creating comments.
            if (PermissionsManager.item_create_comment(host().item.parsePermissions())) {
                layout_input.setVisibility(View.VISIBLE);
            } else {
                layout_input.setVisibility(View.GONE);
            }
        }

        @Override
        protected String getFragmentTag() {
            return "FileCommentList";
        }

        @Override
        protected Object loadNextPage(Bundle bundle) {
            // The bundle is ignored; every load fetches comments by the item id. A list that
            // already left its screen loads nothing.
            FileCommentListActivity host = host();
            return host == null ? null : NetworkManager.getInstance(mActivity).getMessage(host.item.getId(), this);
        }

        @Override
        protected void displayNextPage(Object data) {
            // The watcher is tried again after each page, because mComments may only now mark a
            // collaboration file.
            super.displayNextPage(data);
            if (mComments != null) {
                setAtListener();
            }
        }

        @Override
        protected void sendTextComment(Bundle bundle) {
            bundle.putSerializable("ItemInfo", host().item);
            String content;
            // With a watcher, the text comes from its getOriginText; otherwise from
            // convertTransportString. A null or empty result leaves "content" unset.
            if (host().mTextWatcher != null) {
                content = host().mTextWatcher.getOriginText();
            } else {
                content = convertTransportString();
            }
            if (content != null && !"".equals(content)) {
                bundle.putString("content", content);
            }
            // The sending dialog is shown before the task starts; handException dismisses it on
            // failure.
            CybezoDialogFactory.createTipsDialog(host(), "正在发送...");
            new CreateCommentTask(host()) {
                @Override
                protected void handleResult(DataTypes.CreateReviewResponse response) {
                    // Reloads from the first page and scrolls to the bottom in a posted runnable,
                    // so the new rows are laid out first. It then reports any receivers or groups
                    // the server filtered out.
                    initData();
                    list.post(new Runnable() {
                        @Override
                        public void run() {
                            onScrollerListToBottom();
                        }
                    });
                    hideSending();
                    if (response.hasAccessException()) {
                        ArrayList<Contact> filteredOutMessageReceivers = response.filtered_out_message_receivers;
                        ArrayList<Contact> filtered_out_message_groups = response.filtered_out_message_groups;
                        handleAccessException(filteredOutMessageReceivers, filtered_out_message_groups);
                    }
                }

                @Override
                protected void handException() {
                    CybezoDialogFactory.dismissLoading();
                }

                @Override
                public boolean handleException(NetworkException e) {
                    return host().handleException(e);
                }
            }.start(bundle);
        }

        @Override
        protected void sendVoiceComment(Bundle bundle) {
            // Follows the text flow but adds only the item to the bundle it was given.
            CybezoDialogFactory.createTipsDialog(host(), "正在发送...");
            bundle.putSerializable("ItemInfo", host().item);
            new CreateCommentTask(host()) {
                @Override
                protected void handleResult(DataTypes.CreateReviewResponse response) {
                    initData();
                    list.post(new Runnable() {
                        @Override
                        public void run() {
                            onScrollerListToBottom();
                        }
                    });
                    hideSending();
                    if (response.hasAccessException()) {
                        ArrayList<Contact> filteredOutMessageReceivers = response.filtered_out_message_receivers;
                        ArrayList<Contact> filtered_out_message_groups = response.filtered_out_message_groups;
                        handleAccessException(filteredOutMessageReceivers, filtered_out_message_groups);
                    }
                }

                @Override
                protected void handException() {
                    CybezoDialogFactory.dismissLoading();
                }

                @Override
                public boolean handleException(NetworkException e) {
                    return host().handleException(e);
                }
            }.start(bundle);
        }

        @Override
        protected View getHeaderView() {
            return getCommentHeader(null, getString(R.string.empty_comment));
        }

        @Override
        public CommentListAdapter initPageAdapter() {
            return new CommentListAdapter(mActivity, mHandler) {
                @Override
                public int getItemViewType(int position) {
                    // The row type chooses the swipe menu and depends on whether the user owns the
                    // collaboration folder.
                    return SwipeItemMenuBuilder.getCommentDetailMenuItemType(mActivity, getItem(position), isOwner());
                }
            };
        }

        private boolean isOwner() {
            return host().item != null && host().item.getIs_owned_collab_folder();
        }

        @Override
        public void onReport(int position) {
            Review review = mAdapter.getItem(position);
            // Passes the watcher, which is null for items that are not collaborative.
            reportMember(host().mTextWatcher, review.user);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires "ItemInfo" in the intent extras; every later use of the item reads this field.
        item = (Item) getIntent().getExtras().getSerializable("ItemInfo");

        setContentView(R.layout.layout_file_comment_list);
        ActionBarHelper.initSimpleActionBar(this, getString(R.string.comment), true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.conent, comment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Each finger lift anywhere hides the keyboard before the event is dispatched as
            // usual.
            SystemHelper.HideKeyboard(findViewById(R.id.conent));
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Set by the fragment's setAtListener; stays null for items that are not collaborative.
     */
    protected AtTextWatcher mTextWatcher;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 is the picker result; selected groups are added before individual contacts, and
        // nothing is added if both lists are absent or empty.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            ArrayList<Contact> contacts = new ArrayList<Contact>();
            if (data.hasExtra("Select_GroupsList")) {
                ArrayList<Contact> contactgroups = (ArrayList<Contact>) data.getSerializableExtra("Select_GroupsList");
                if (contactgroups != null) {
                    contacts.addAll(contactgroups);
                }
            }
            if (data.hasExtra("Select_ContactsList")) {
                ArrayList<Contact> usercontacts = (ArrayList<Contact>) data.getSerializableExtra("Select_ContactsList");
                if (usercontacts != null) {
                    contacts.addAll(usercontacts);
                }
            }
            if (contacts != null && contacts.size() > 0 && comment != null) {
                comment.appendAtMember(contacts, mTextWatcher);
            }
        }
        // Resets the watcher's started flag after every returned result, whatever its code,
        // including a cancel.
        if (mTextWatcher != null) {
            mTextWatcher.setHasStarted(false);
        }
    }

    @Override
    public String getActivityTag() {
        return FileCommentListActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        // Returns false; the action bar is already set up in onCreate through initSimpleActionBar.
        return false;
    }
}
