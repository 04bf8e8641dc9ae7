package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.cybezo.baseutils.ConstValues;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.collab.CollabInfoActivity;
import com.cybezo.comments.CommentDetailActivity;
import com.cybezo.contacts.AddContactsActivityNew;
import com.cybezo.contacts.CollabFolderAtContact;
import com.cybezo.contacts.ContactDetailActivity;
import com.cybezo.contacts.FileCommentDetailAtMember;
import com.cybezo.dialog.InviteLinkChooserDialog;
import com.cybezo.dialog.ShareChooserDialog;
import com.cybezo.doc.ImageBrowserActivity;
import com.cybezo.doc.MuPDFActivity;
import com.cybezo.doc.OriginImageBrowser;
import com.cybezo.doc.OriginMupdfActivity;
import com.cybezo.doc.SimpleImageBrowserActivity;
import com.cybezo.doc.SimpleMupdfActivity;
import com.cybezo.file.FileBrowserActivity;
import com.cybezo.file.FileCommentListActivity;
import com.cybezo.file.OriginVersionActivity;
import com.cybezo.file.TagListActivity;
import com.cybezo.file.fragment.PageSwitcher;
import com.cybezo.framework.BaseActivity;
import com.cybezo.message.BaseMessageDetailActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Group;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.model.Message;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.register.UserRegisterActivity;
import com.cybezo.review.ReviewCommentActivity;
import com.cybezo.search.SearchActivity;
import com.cybezo.share.ShareLinkSettingActivity;
import com.cybezo.share.SharePermissionsSetting;
import com.cybezo.utils.SettingProvider;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * Opens the app's screens.
 */
public class CybezoRedirector {

    /**
     * Where a freshly signed-in user goes: a demo user sees the demo guide once, everyone else
     * the main screen.
     */
    public static void gotoMainRedirector(Activity activity, Intent intent) {
        Contact contact = SettingProvider.getContact(activity);
        if (contact != null && contact.isIs_demo_user() && !SettingProvider.getGuidDemoUserLogin(activity)) {
            activity.startActivity(new Intent(activity, DemoUserGuid.class));
        } else {
            gotoMainPage(activity);
        }
    }

    public static void gotoMainPage(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    public static void gotoLoginPage(Activity activity) {
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
    }

    public static void gotoUserRegister(Activity activity) {
        activity.startActivity(new Intent(activity, UserRegisterActivity.class));
    }

    public static void gotoSelectEnv(Activity activity, DataTypes.ServerAddr current) {
        activity.startActivity(new Intent(activity, EnvSelectActivity.class));
    }

    public static void forgetPassword(Activity activity) {
        activity.startActivity(new Intent(activity, ForgetPassword.class));
    }

    public static void mailboxVerified(Activity activity, String mailbox) {
        Intent intent = new Intent(activity, MailboxVerified.class);
        intent.putExtra("mailbox", mailbox);
        activity.startActivity(intent);
    }

    public static void openURI(Activity activity, String uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public static void gotoInviteCreate(Activity activity) {
        // The invite screen is not in this version: until it is, the login screen opens, where the
        // login just stored stands ready.
        gotoLoginPage(activity);
    }

    /**
     * The contact's details; the contacts page hears back (Request_manager_contact) when the
     * contact changed.
     */
    public static void gotoContactDetail(Fragment fragment, Contact contact) {
        Intent intent = new Intent(fragment.getActivity(), ContactDetailActivity.class);
        intent.putExtra(ConstValues.CONTACT, contact);
        fragment.startActivityForResult(intent, ConstValues.Request_manager_contact);
    }

    public static void gotoContactDetail(Activity activity, Contact contact) {
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra(ConstValues.CONTACT, contact);
        activity.startActivity(intent);
    }

    public static void gotoSearchContact(Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.setAction(SearchActivity.ACTION_SEARCH_CONTACT);
        activity.startActivity(intent);
    }

    public static void gotoSearchFile(Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.setAction(SearchActivity.ACTION_SEARCH_FILE);
        activity.startActivity(intent);
    }

    /**
     * The contact picker with the given contacts picked; the picks come back to the fragment
     * (request code 4).
     */
    public static void gotoAddContact(Fragment fragment, ArrayList<Contact> selected) {
        Intent intent = new Intent(fragment.getActivity(), AddContactsActivityNew.class);
        intent.putExtra(ConstValues.CONTACT_LIST, selected);
        fragment.startActivityForResult(intent, 4);
    }

    /**
     * The @-picker of a file's comments (extra item_typed_id); the picks come back as
     * Request_add_contact.
     */
    public static void CollabFolderAtContact(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, CollabFolderAtContact.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, ConstValues.Request_add_contact);
    }

    /**
     * The @-picker of a comment's detail (extra FileID); the picks come back as
     * Request_add_contact.
     */
    public static void onFileCommentAtContact(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, FileCommentDetailAtMember.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, ConstValues.Request_add_contact);
    }

    public static void gotoDepartment(Fragment fragment, long departmentId, boolean showUsers) {
        // The department screen is not in this version.
    }

    public static void gotoDepartment(Context context, long departmentId, boolean showUsers) {
        // The department screen is not in this version.
    }

    public static void showGroupDetail(Activity activity, Group group) {
        // The group screen is not in this version.
    }

    /**
     * The share chooser for the enterprise's invite link (InviteLinkChooserDialog): copy puts the
     * link on the clipboard, sms and e-mail hand it to the system, the chat apps get it through
     * their SDKs.
     */
    public static void gotoInviteLink(final Activity activity, final DataTypes.InviteLinkResponse inviteLink) {
        InviteLinkChooserDialog dialog = new InviteLinkChooserDialog();
        dialog.setOnChooseItemClickListener(new ShareChooserDialog.OnChooseItemClickListener() {
            @Override
            public void onItemClick(String itemName) {
                String title = "[" + SettingProvider.getContact(activity).getName() + "]邀请您加入" + inviteLink.enterprise_name + ": ";
                if (activity.getString(R.string.qq_msg).equals(itemName)) {
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    ThirdPartyRedirect.sendLinkToWX(api, inviteLink.url, title, inviteLink.enterprise_name);
                } else if (activity.getString(R.string.QQ).equals(itemName)) {
                    ThirdPartyRedirect.sendLinkToQQ(activity, Tencent.createInstance("YOUR_QQ_APP_ID", activity), inviteLink.url, title, inviteLink.enterprise_name, null);
                } else if (activity.getString(R.string.sms).equals(itemName)) {
                    ThirdPartyRedirect.sendSMS(activity, "", title + inviteLink.url);
                } else if (activity.getString(R.string.email).equals(itemName)) {
                    ThirdPartyRedirect.sendEmail(activity, "", title, title + inviteLink.url);
                } else if (activity.getString(R.string.copy).equals(itemName)) {
                    ThirdPartyRedirect.setClipBoard(activity, inviteLink.url);
                    ToastManager.showToast(activity, "邀请链接已复制到剪贴板");
                }
            }
        });
        dialog.show(((BaseActivity) activity).getSupportFragmentManager(), activity.getString(R.string.share));
    }

    public static void gotoCreateInviteLink(Activity activity) {
        // The screen that creates an invite link is not in this version.
    }

    /**
     * The shared item screen of an item that has a link (SharePermissionsSetting); a deleted link
     * comes back as Request_edit_share with the item.
     */
    public static void sendShare(Activity activity, Item item) {
        gotoSharedItem(activity, item, ConstValues.Request_edit_share);
    }

    /**
     * Shares an item that has no link yet to the chooser's channel: the link settings
     * (ShareLinkSettingActivity), then the channel; the shared item comes back as
     * Request_send_share. Colleagues get the link on their own screen.
     */
    public static void sendShare(Activity activity, Item item, String shareTo) {
        gotoShareSetting(activity, item, shareTo, ConstValues.Request_send_share);
    }

    /**
     * As sendShare(activity, item), from a folder's menu: the answer is Request_menu_edit_share.
     */
    public static void sendMenuShare(Activity activity, Item item) {
        gotoSharedItem(activity, item, ConstValues.Request_menu_edit_share);
    }

    /**
     * As sendShare(activity, item, shareTo), from a folder's menu: the answer is
     * Request_menu_send_share.
     */
    public static void sendMenuShare(Activity activity, Item item, String shareTo) {
        gotoShareSetting(activity, item, shareTo, ConstValues.Request_menu_send_share);
    }

    private static void gotoSharedItem(Activity activity, Item item, int requestCode) {
        Intent intent = new Intent(activity, SharePermissionsSetting.class);
        intent.putExtra(ConstValues.ITEMINFO, item);
        activity.startActivityForResult(intent, requestCode);
    }

    private static void gotoShareSetting(Activity activity, Item item, String shareTo, int requestCode) {
        if (activity.getString(R.string.colleague).equals(shareTo)) {
            gotoSendShareContact(activity, item);
            return;
        }
        Intent intent = new Intent(activity, ShareLinkSettingActivity.class);
        intent.putExtra(ConstValues.ITEMINFO, item);
        intent.putExtra(ConstValues.SHARETO, shareTo);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Sets the permissions of the item's link again (ShareLinkSettingActivity, each change sent at
     * once); the changed link comes back as Request_edit_share ("SharedLink").
     */
    public static void sharePermissionSet(Activity activity, DataTypes.SharedLink sharedLink, Item item) {
        Intent intent = new Intent(activity, ShareLinkSettingActivity.class);
        intent.putExtra(ConstValues.ITEMINFO, item);
        intent.putExtra(ConstValues.SHAREDLINK, sharedLink);
        activity.startActivityForResult(intent, ConstValues.Request_edit_share);
    }

    public static void gotoSendShareContact(Activity activity, Item item) {
        // The screen that sends a share link to colleagues is not in this version.
    }

    /**
     * Browses the folder tree from item (FileBrowserActivity, "root_item"); needExpand lets its
     * rows expand and its files open in the full viewers ("need_expand_item").
     */
    public static void openDirector(Activity activity, Item item, boolean needExpand) {
        activity.startActivity(getDirectorIntent(activity, item, needExpand));
    }

    public static void openDirector(Fragment fragment, Item item, boolean needExpand) {
        fragment.startActivity(getDirectorIntent(fragment.getActivity(), item, needExpand));
    }

    /**
     * Browses the last folder of a folder path (the file's folder), as openDirector does.
     */
    public static void openFolderPath(Activity activity, ArrayList<FolderItem> path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        FolderItem folder = path.get(path.size() - 1);
        Item item = new Item(folder.getId());
        item.setType("folder");
        item.setName(folder.getName());
        openDirector(activity, item, true);
    }

    private static Intent getDirectorIntent(Activity activity, Item item, boolean needExpand) {
        Intent intent = new Intent(activity, FileBrowserActivity.class);
        intent.putExtra(ConstValues.ROOT_ITEM, item);
        intent.putExtra(PageSwitcher.NEED_EXPAND_ITEM, needExpand);
        return intent;
    }

    /**
     * Tells the main screen how many messages are unread.
     */
    public static void notifyUnreadCount(Activity activity, int unreadCount) {
        actionUnreadCountChange(activity, unreadCount);
    }

    public static void actionUnreadCountChange(Activity activity, int unreadCount) {
        Intent intent = new Intent(ConstValues.ACTION_NOTIFY_MESSAGE_NUM_CHANGED);
        intent.putExtra(ConstValues.UNREADCOUNT, unreadCount);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * The picture viewer, paging through pictures (the clicked one first shown); the list hears
     * back (Request_viewer_file) the changed item and the deleted ones.
     */
    public static void gotoFileViewer(Activity activity, Item item, ArrayList<Item> pictures) {
        startViewer(activity, new Intent(activity, ImageBrowserActivity.class), item, pictures);
    }

    /**
     * The picture viewer without the toolbar.
     */
    public static void gotoSimpleImageViewer(Activity activity, Item item, ArrayList<Item> pictures) {
        startViewer(activity, new Intent(activity, SimpleImageBrowserActivity.class), item, pictures);
    }

    public static void gotoSimpleImageViewer(Activity activity, Item item) {
        gotoSimpleImageViewer(activity, item, null);
    }

    /**
     * The PDF viewer; the list hears back (Request_viewer_file) the changed or deleted item.
     */
    public static void gotoPdfViewer(Activity activity, Item item) {
        startViewer(activity, new Intent(activity, MuPDFActivity.class), item, null);
    }

    /**
     * The PDF viewer without the toolbar.
     */
    public static void gotoSimplePdfViewer(Activity activity, Item item) {
        startViewer(activity, new Intent(activity, SimpleMupdfActivity.class), item, null);
    }

    /**
     * The PDF viewer on the item's offline copy ("path").
     */
    public static void gotoOfflinePdfViewer(Activity activity, LocalcontentItem item) {
        Intent intent = new Intent(activity, MuPDFActivity.class);
        intent.putExtra(ConstValues.PATH, item.getPath());
        intent.putExtra("from", ConstValues.FROM_ITEM_OUTLINE);
        startViewer(activity, intent, item, null);
    }

    private static void startViewer(Activity activity, Intent intent, Item item, ArrayList<Item> pictures) {
        intent.putExtra(ConstValues.ITEMINFO, item);
        if (pictures != null) {
            intent.putExtra(ConstValues.ITEM_LIST, pictures);
        }
        activity.startActivityForResult(intent, ConstValues.Request_viewer_file);
    }

    /**
     * The file's version history.
     */
    public static void gotoFileOriginVersion(Activity activity, Item item) {
        Intent intent = new Intent(activity, OriginVersionActivity.class);
        intent.putExtra(ConstValues.ITEMINFO, item);
        activity.startActivityForResult(intent, ConstValues.Request_get_originVersion);
    }

    /**
     * An older version of a picture.
     */
    public static void gotoOriginFileViewer(Activity activity, DataTypes.FileVersion fileVersion) {
        Intent intent = new Intent(activity, OriginImageBrowser.class);
        intent.putExtra(ConstValues.ITEMINFO, fileVersion.convertItem());
        intent.putExtra(ConstValues.FILE_ORIGINVERSION, fileVersion);
        intent.putExtra("from", ConstValues.FROM_ORIGIN_VERSION);
        activity.startActivityForResult(intent, ConstValues.Request_view_origin);
    }

    /**
     * An older version of any other file, as PDF.
     */
    public static void gotoOriginPdfViewer(Activity activity, Item item, DataTypes.FileVersion fileVersion) {
        Intent intent = new Intent(activity, OriginMupdfActivity.class);
        intent.putExtra(ConstValues.ITEMINFO, item);
        intent.putExtra(ConstValues.FILE_ORIGINVERSION, fileVersion);
        intent.putExtra("from", ConstValues.FROM_ORIGIN_VERSION);
        activity.startActivityForResult(intent, ConstValues.Request_view_origin);
    }

    /**
     * Picks files to upload (any number, from the device's storage); the fragment gets request
     * code 13 back with their paths under "nononsense.intent.PATHS".
     */
    public static void gotoFilePicker(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());
        fragment.startActivityForResult(intent, 13);
    }

    /**
     * The item's labels (TagListActivity reads "ItemInfo").
     */
    public static void gotoLabelList(Activity activity, Item item) {
        Intent intent = new Intent(activity, TagListActivity.class);
        intent.putExtra(ConstValues.ITEMINFO, item);
        activity.startActivity(intent);
    }

    public static void sendReview(Activity activity, Item... items) {
        // The send-for-review screen is not in this version.
    }

    public static void gotoSendCollabActivity(Activity activity, Item item) {
        // The send-collaboration-invite screen is not in this version.
    }

    public static void gotoMenuSendCollabActivity(Activity activity, Item item) {
        // The send-collaboration-invite screen is not in this version.
    }

    /**
     * The comments of a file (FileCommentListActivity reads "ItemInfo").
     */
    public static void gotoFileComment(Activity activity, Item item) {
        Intent intent = new Intent(activity, FileCommentListActivity.class);
        intent.putExtra(ConstValues.ITEMINFO, item);
        activity.startActivity(intent);
    }

    /**
     * Opens what a message of the message centre is about: a comment's thread, a collaboration
     * invitation ("message"), a review's comments ("review_id"). A share-link message has no
     * screen in this version. Opening marks the message read.
     */
    public static void openMessage(Activity activity, Message message) {
        Intent intent = null;
        if (MessageType.comment.name().equals(message.getType())) {
            intent = new Intent(activity, CommentDetailActivity.class);
        } else if (MessageType.collab.name().equals(message.getType())) {
            intent = new Intent(activity, CollabInfoActivity.class);
        } else {
            if (MessageType.review.name().equals(message.getType())) {
                Message.ReviewBundle review = message.getMessageContent(Message.ReviewBundle.class);
                if (review != null) {
                    activity.startActivity(new Intent(activity, ReviewCommentActivity.class)
                            .putExtra(ConstValues.REVIEW_ID, review.review_id));
                }
            }
            if (activity instanceof BaseActivity) {
                BaseMessageDetailActivity.markRead((BaseActivity) activity, message);
            }
            return;
        }
        intent.putExtra(ConstValues.MESSAGE, message);
        activity.startActivity(intent);
    }
}
