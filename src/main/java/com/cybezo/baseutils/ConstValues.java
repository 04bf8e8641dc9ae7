/*
 * Holds shared constants as public static finals: string keys, colour values, storage sub-paths,
 * server request paths that begin with a slash, numeric root ids and integer request codes. The
 * class has no state or behaviour and is only read. ImageLoaderHelper builds image addresses from
 * GETPICS, REPRESENTATION_DOWNLOAD and profile_picture_key, and it places its disk cache under
 * IMAGE_CACHE_DIR, so those four values shape the URLs and paths it produces. Several names share
 * one value, so changing one of them leaves its twin as it was.
 */
package com.cybezo.baseutils;

import android.graphics.Color;

/**
 * Every field except the three colours is a compile-time constant, and Java copies such constants
 * into each class that reads them, so a changed value takes effect only in classes that are
 * compiled again. The colours are computed by Color.rgb when this class is first initialized.
 */
public class ConstValues {
    public static final String USER = "user";
    public static final String IS_FRIST_LOGIN = "is_frist_login";
    public static final String CONTACT = "contact";
    public static final String MESSAGELIST = "messageList";
    public static final String USER_ID = "user_id";
    public static final String CUTRRENT_TAG = "current_tag";
    /**
     * ImageLoaderHelper uses this value as the query parameter name in user picture addresses,
     * giving ?profile_pic_key= followed by the key.
     */
    public static final String profile_picture_key = "profile_pic_key";
    public static final String ISSUCCESS = "isSuccess";
    /**
     * from and FROM hold the same string, so either one reads the same entry, but renaming or
     * changing one does not change the other.
     */
    public static final String from = "from";
    public static final String FROM = "from";

    /**
     * Color.rgb packs the three channels with full alpha into one int: 133, 142 and 150 give
     * 0xFF858E96, and the two colours below give 0xFF079CDA and 0xFF1A1A1A.
     */
    public static final int COLOR_TEXT_NORMAL = Color.rgb(133, 142, 150);
    public static final int COLOR_TEXT_SELECTED = Color.rgb(7, 156, 218);
    public static final int COLOR_BG_VIEWER_PAGE = Color.rgb(26, 26, 26);
    /**
     * DB_NAME is a bare name with no slash, unlike the directory values that follow it.
     */
    public static final String DB_NAME = "cybezo-db";
    public static final String DEFAULT_CACHE_DIR = "/Cybezo/Cybezo-Cache";
    /**
     * ImageLoaderHelper.initBitmapCache appends IMAGE_CACHE_DIR to the external storage directory
     * or to the app's files directory by plain string concatenation, so the leading slash is what
     * separates it from the base folder.
     */
    public static final String IMAGE_CACHE_DIR = "/Cybezo/Cybezo-BitmapCache";
    public static final String VIEWER_CACHE_DIR = "/Cybezo/Cybezo-Doc";
    public static final String CYBEZO_PHOTO = "/Cybezo/Cybezo-Image";
    public static final String CYBEZO_PHOTO_NAME = "亿方云";

    public static final String COMMENT_VOICE_DIR = "/Cybezo/voice-ogg";
    public static final String CACHE_DIR = "CacheDir";
    public static final String Viewer_DIR = "ViewerDir";
    public static final String ModeSingleSelected = "singleSelected";
    public static final String CONTACT_LIST = "ContactsList";
    public static final String DISSABLEED_CONTACT_LIST = "dissableed_contact_list";
    public static final String SELECTED_CONTACT_LIST = "Select_ContactsList";
    public static final String SELECTED_GROUP_LIST = "Select_GroupsList";
    public static final String SELECTED_IMAGES = "SelectedImages";
    public static final String COLLABER_ID = "collaber_id";
    public static final String COLLABER_INFO = "collaber_info";
    public static final String ITEM_COLLAB_INFO = "item_collab_info";
    public static final String COLLABER_CURRENT = "collaber_current";
    public static final String COLLABER_OWNER = "collaber_owner";
    public static final String COMPLAY_NAME = "complay_name";
    public static final String COLLABER_ROLE = "collaber_roles";
    public static final String ROOT_ITEM = "root_item";
    public static final String LAYOUT_ID = "layoutID";
    public static final String SINGLE_ITEM = "single_item";
    public static final String REVIEW_INFO = "review_info";
    public static final String REVIEW_DETAIL = "review_detail";
    public static final String REVIEW_INFO_ID = "review_info_id";
    public static final String COMMENTLISTID = "commentlist_id";
    public static final String FILE_LIST = "fileList";
    public static final String ITEM_LIST = "ItemLists";
    public static final String ITEMINFO = "ItemInfo";
    public static final String SHARERESPONSE = "ShareResponse";
    public static final String SHAREACTION = "ShareAction";
    public static final String FOLDERACTION = "FolderAction";
    public static final String SHAREDLINK = "SharedLink";
    public static final String SHARETO = "shareTo";
    public static final String TAGLIST = "tagList";
    public static final String SERVERADDR = "serveraddr";
    public static final String NOTIFICATION_NUM = "notification_num";
    public static final String TASK_NUM = "task_num";
    public static final String IS_OUTSIDE = "is_outside";
    public static final String MESSAGETYPE = "messageType";
    public static final String IsFolder = "isFolder";
    public static final String REVIEW = "review";
    public static final String UNREADCOUNT = "unreadCount";
    public static final String FILEINFOOBSERVER = "FileInfoObserver";
    public static final String LOCALCONTENTITEM = "LocalContentItem";
    /**
     * Unlike the short keys around them, these two values are dotted names under the com.cybezo
     * prefix.
     */
    public static final String ACTION_NOTIFY_MESSAGE_NUM_CHANGED = "com.cybezo.message.changed";
    public static final String ACTION_NOTIFY_MESSAGE_USERINFO_CHANGED = "com.cybezo.userinfo.changed";
    public static final String ITEM_IDS = "ItemIDS";
    public static final String MESSAGE_IDS = "message_ids";
    public static final String FileID = "FileID";
    public static final String EDITABLE = "editable";
    public static final String FILE_ORIGINVERSION = "FileOriginVersion";
    public static final String RELOGIN = "Relogin";
    public static final String REVIEW_ID = "review_id";
    public static final String TEXT = "text";
    public static final String CREATE_COMMENT = "/comment/create";
    public static final String PATH = "path";
    public static final String UPLOAD_PATH = "upload_path";
    public static final String DELETE_COMMENT = "/comment/delete";
    public static final String Auth_Token = "Auth-Token";
    public static final String EXCEPTION = "exception";

    public static final String APPSECRET = "YOUR_APP_SECRET";
    public static final String QQAPPID = "YOUR_QQ_APP_ID";
    public static final String WXAPPID = "YOUR_WX_APP_ID";

    public static final String MESSAGE = "message";

    public static final String RESULT = "result";
    public static final String message_description = "message_description";

    /**
     * These are root ids for four top-level views. ALL_FOLDER_ROOT_ID is 0 and the other three are
     * -1, -2 and -3, so a single long value tells all four apart.
     */
    public static final long ALL_FOLDER_ROOT_ID = 0;
    public static final long MARKED_ROOT_ID = -1;
    public static final long OUTLINE_ROOT_ID = -2;
    public static final long TRASH_ROOT_ID = -3;
    public static final String INAVALID_VERSION = "inavalid_version";
    public static final String INVITE_LINK = "invite_link";
    /**
     * The origin codes skip 2; their values are 0, 1, 3 and 4.
     */
    public static final int FROM_FOLDER_ITEM = 0;
    public static final int FROM_REVIEW_ITEM = 1;
    public static final int FROM_ITEM_OUTLINE = 3;
    public static final int FROM_ORIGIN_VERSION = 4;
    /**
     * The request codes run from 0 to 26, and each value is taken exactly once, so a new code
     * needs a number outside that range to stay distinct.
     */
    public static final int Request_Camera_Upload = 0;
    public static final int Request_photo_select = 1;
    public static final int Request_transport_list = 2;
    public static final int Request_add_contact = 3;
    public static final int Request_add_reviewer = 4;
    public static final int Request_get_originVersion = 5;
    public static final int Request_viewer_file = 6;
    public static final int Request_edit_user = 7;
    public static final int Request_edit_review = 8;
    public static final int Request_share_send = 9;
    /**
     * Request_edit_share is 11, and Request_send_share, declared after it, is 10, so declaration
     * order does not follow numeric order here.
     */
    public static final int Request_edit_share = 11;
    public static final int Request_send_share = 10;
    public static final int Request_view_origin = 12;
    public static final int Request_file_choose = 13;
    public static final int Request_server_choose = 14;
    public static final int Request_edit_collaberrole = 15;
    public static final int Request_select_collaberrole = 16;
    public static final int Request_send_inside_collaber = 17;
    public static final int Request_send_outside_collaber = 18;
    public static final int Request_send_collaber = 19;
    public static final int Request_menu_send_collaber = 20;
    public static final int Request_menu_send_share = 21;
    public static final int Request_menu_edit_share = 22;
    public static final int Request_externsion_folder_select = 23;
    public static final int Request_externsion_view_file_list = 24;
    public static final int Request_manager_contact = 25;
    public static final int Request_edit_invite_link = 26;
    /**
     * CREATE_REVIEW_COMMENT further down holds this same path. The two are separate fields, so a
     * change to one leaves the other as it is.
     */
    public static final String REVIEW_COMMENT_CREATE = "/review_comment/create";

    public static final String DELETE = "/item/delete";
    public static final String DELETE_FORM_TRASH = "/item/delete_from_trash";

    public static final String RESTORE_FORM_TRASH = "/item/restore_from_trash";

    public static final String REVIEW_COMMENT_VOICE_DOWNLOAD = "/review_comment/voice_download";

    /**
     * From here on, values that start with a slash are request paths of the form /area/action, and
     * the rest are plain keys. ImageLoaderHelper.key2url appends such a path directly after the
     * server address with no separator, so a server address that ends in a slash yields a double
     * slash.
     */
    public static final String USER_LOGIN = "/user/auth";
    public static final String REFRESH_AUTH_TOKEN = "/user/refresh_auth_token";
    public static final String USER_REGISTER = "/user/register";
    public static final String USER_EDIT = "/user/edit";
    public static final String CREATE_NEW_DEMOACCOUNT = "/user/fetch_unused_demo_user";
    public static final String FORGET_PASSWORD = "/user/forget_password";
    public static final String REAL_NAME_IDENTITY = "/user/real_name_identity";
    public static final String USER_INVITE_CREATE = "/user/invite";
    public static final String USER_INVITE_DELETE = "/user/disinvite";
    public static final String DELETE_CONTACT = "/user/delete";
    /**
     * UPLOAD_PIC further down holds this same path.
     */
    public static final String UPLOAD_USER_PIC = "/user/pic_upload";
    public static final String GET_ACCOUNTINFO = "/user/account_info";
    public static final String GET_USER_DETAIL = "/user/info";

    public static final String LOGOUT = "/user/log_out";
    /**
     * ITEM_SEARCH at the end of the class holds this same path.
     */
    public static final String SEARCH = "/item/search";
    public static final String UPLOAD = "/file/upload";
    public static final String UNSHARE_FILE = "/file/unshare";
    public static final String UNSHARE_FOLDER = "/folder/unshare";
    public static final String FOLDERCREATE = "/folder/create";
    public static final String GETFOLDERS = "/folder/children"; // 获得目标文件夹下面的文件、文件夹列表
    /**
     * key2url turns this into an address such as A/user/pic_download/42?profile_pic_key=K, for
     * server address A, user id 42 and key K.
     */
    public static final String GETPICS = "/user/pic_download";
    public static final String UPDATEFILE = "/file/update";
    public static final String UPDATEFOLDER = "/folder/update";
    public static final String EDITREVIEW = "/review/edit";
    public static final String SENDREVIEW = "/item/review";
    public static final String GETCOMMENTS = "/file/comments";
    public static final String REGISTER_DEVICE = "/user/device_register";
    public static final String SENDFILEINKTOUSER = "/file/send_share_link";
    public static final String SENDFOLDERINKTOUSER = "/folder/send_share_link";
    public static final String GETENTERPRISEINVITELINK = "/enterprise/get_invite_link";
    public static final String FILE_SHARE = "/file/share";

    public static final String FOLDER_SHARE = "/folder/share";
    public static final String SHARE_SHOW = "/shared/show";
    public static final String GETFILE_HOSTORYS = "/file/versions"; // 获得文件的历史版本
    /**
     * SEARCH_CONTACT holds this same path, so listing contacts and searching contacts reach one
     * endpoint.
     */
    public static final String GETCONTACTS = "/user/contacts";
    public static final String GET_DEPARTMENT_INFO = "/department/info";
    public static final String GET_DEPARTMENT_USERS = "/department/users";
    public static final String GET_DEPARTMENT_LIST = "/department/list";
    public static final String SEARCH_CONTACT = "/user/contacts";

    public static final String GET_SHARE_INFO_FILE = "/file/share_info";
    public static final String GET_SHARE_INFO_FOLDER = "/folder/share_info";
    public static final String GET_FOLDER_INFO = "/folder/info";
    public static final String GET_FILE_INFO = "/file/info";
    public static final String GET_FOLDER_COLLABER = "/folder/get_collab_info_on_item";

    public static final String REPRESENTATION = "/file/representation_info";
    /**
     * key2url builds file thumbnail addresses from this path, for example
     * A/file/representation_download/7?file_version_key=K&kind=image_64 for file id 7 with the
     * default kind.
     */
    public static final String REPRESENTATION_DOWNLOAD = "/file/representation_download";
    public static final String COMMENT_VOICE_DOWNLOAD = "/comment/voice_download";
    public static final String FOLDER_ID = "FolderID";
    public static final String UPLOAD_PIC = "/user/pic_upload";
    public static final String LOADER_ID = "LoaderID";
    public static final String DELETE_REVIEW_COMMENT = "/review_comment/delete";
    public static final String CREATE_REVIEW_COMMENT = "/review_comment/create";
    public static final String GET_REVIEW_COMMENTLIST = "/review/comment_list";
    public static final String GET_BOOKMARK_LIST = "/bookmark/get_list";
    public static final String ADD_BOOKMARK = "/bookmark/add";
    public static final String REMOVE_BOOKMARK = "/bookmark/delete";
    public static final String GET_SHARELINK_COMMENT = "/share_link/get";
    public static final String MESSAGE_ID = "message_id";
    public static final String ACTIONCODE = "actionCode";
    //子文件夹请求
    public static final String GET_DIRECTOR_FOLDER = "/folder/direct_children_folders";
    public static final String KEYWORDS = "keywords";
    public static final String GET_COLLABINFO_COMMENT = "/collab/get";
    public static final String GET_REVIEW_INFO = "/review/info";
    public static final String GET_RECENT_MESSAGE = "/message/get_list";
    public static final String GET_COLLABINFO_ACCEPT = "/collab/accept";
    public static final String INVITE_COLLABER = "/collab/invite";
    public static final String INVITE_OUTSIDE_COLLABER = "/collab/invite_external_user_by_email";
    public static final String MAARK_READ = "/message/mark_read";
    public static final String MAARK_DELETE = "/message/delete";
    public static final String GET_CHILDED_FOLDER = "/folder/direct_children_folders";
    public static final String COLLABER_EDIT = "/collab/edit";
    public static final String GET_TRASH_LIST = "/item/trash_list";
    public static final String COLLABER_DELETE = "/collab/delete";
    public static final String SEARCH_KEYWORDS = "search_string";
    public static final String CURRENT_LOGIN_VERSION = "Current_Login_Version";
    public static final String TIME_SELECTED = "timeSelected";
    public static final String CAN_VIEW = "Can_view";
    public static final String PRE_UPDATE_TIME = "pre_update_time";
    public static final String pagetag = "pagetag";
    public static final String page_index = "page_index";
    public static final String HAS_ACCESS_ALREADY = "has_access_already";
    public static final String refresh_token = "refresh_token";
    public static final String expires_at = "expires_at";
    public static final String TITLE_NAME = "Title_Name";
    public static final String COMPLETE_REVIEW = "/review/complete";
    public static final String DELETEED_ITEMS = "deleted_items";
    public static final String IS_NORMAL = "isNormal";
    public static final String ITEM_SEARCH = "/item/search";

}
