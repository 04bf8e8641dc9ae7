package com.cybezo.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cybezo.baseutils.ConstValues;
import com.cybezo.contacts.business.ContactOperatorHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.model.Item;
import com.cybezo.model.ModelValues;
import com.cybezo.model.UserInfo;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.network.base.BaseHttpCall;
import com.cybezo.utils.SettingProvider;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

/**
 * The one place that calls the server (SettingProvider.getCurrentService). Each call reports a
 * server error through the ExceptionHandleCallBack it is given and then answers null/false.
 */
public class NetworkManager extends BaseHttpCall {
    /**
     * Identifies this client to the server at login.
     */
    public static String apiKey = "cybezo_android";

    private static NetworkManager instance;
    private final Context mContext;

    private NetworkManager(Context context) {
        mContext = context;
    }

    /**
     * One instance per application; making it takes up the auth token the last login stored.
     */
    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new NetworkManager(context.getApplicationContext());
            setAuthToken(SettingProvider.get(context, ConstValues.Auth_Token));
        }
        return instance;
    }

    /**
     * The instance made by getInstance(Context), or null before it.
     */
    public static NetworkManager getInstance() {
        return instance;
    }

    public static String getToken() {
        return getAuthToken();
    }

    /**
     * POST /user/auth. On success the token and the user are stored; a null password logs in a
     * demo user.
     */
    public boolean userLogin(String login, String password, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.login, login);
        if (password != null) {
            params.put(ModelValues.password, password);
        }
        params.put(ModelValues.api_key, apiKey);
        params.put(ModelValues.current_app_version, SettingProvider.getVersionName(mContext));
        String result = doPost(ConstValues.USER_LOGIN, params, callBack);
        return result != null && saveAuthResult(result);
    }

    /**
     * POST /user/refresh_auth_token with the stored refresh token; BaseHttpCall calls it when the
     * auth token has expired.
     */
    public boolean relogin(ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ConstValues.refresh_token, SettingProvider.get(mContext, ConstValues.refresh_token));
        params.put(ModelValues.current_app_version, SettingProvider.getVersionName(mContext));
        String result = doPost(ConstValues.REFRESH_AUTH_TOKEN, params, callBack);
        return result != null && saveAuthResult(result);
    }

    /**
     * POST /user/fetch_unused_demo_user: an unused demo account to log in with.
     */
    public DataTypes.DemoAccountBundle createNewDemoAccount(ExceptionHandleCallBack callBack) {
        String result = doPost(ConstValues.CREATE_NEW_DEMOACCOUNT, new HashMap<String, Object>(), callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.DemoAccountBundle.class);
    }

    /**
     * POST /user/register.
     */
    public boolean userRegister(String email, String password, String name, String phone, String enterprise,
                                ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.email, email);
        params.put(ModelValues.password, password);
        params.put(ModelValues.name, name);
        params.put(ModelValues.phone, phone);
        params.put(ModelValues.company_name, enterprise);
        return doPost(ConstValues.USER_REGISTER, params, callBack) != null;
    }

    /**
     * POST /user/forget_password: the server mails a reset link to email.
     */
    public boolean forgetPassword(String email, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.email, email);
        return doPost(ConstValues.FORGET_PASSWORD, params, callBack) != null;
    }

    /**
     * POST /user/real_name_identity: hands in the signed-in user's real name, ID card number and
     * face image (Base64) for real-name verification.
     */
    public boolean submitRealNameIdentity(String name, String idCardNumber, String faceImage, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.name, name);
        params.put(ModelValues.id_card_number, idCardNumber);
        params.put(ModelValues.face_image, faceImage);
        return doPost(ConstValues.REAL_NAME_IDENTITY, params, callBack) != null;
    }

    /**
     * GET /file/representation_info/{id}: how far the preview of the given kind is.
     */
    public DataTypes.Representation representationfile(long fileId, String fileVersionKey, String kind,
                                                       ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.version_key, fileVersionKey);
        params.put(ModelValues.kind, kind);
        String result = doGet(ConstValues.REPRESENTATION + "/" + fileId, params, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.Representation.class);
    }

    /**
     * GET /file/representation_info/{id} of a file seen through a review (from_review_id).
     */
    public DataTypes.Representation representation(long fileId, long reviewId, String fileVersionKey, String kind,
                                                   ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.from_review_id, reviewId);
        params.put(ModelValues.version_key, fileVersionKey);
        params.put(ModelValues.kind, kind);
        String result = doGet(ConstValues.REPRESENTATION + "/" + fileId, params, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.Representation.class);
    }

    /**
     * GET /file/representation_info?file_version_id=: the preview of one older version of a file.
     */
    public DataTypes.Representation representationOriginFile(long fileVersionId, String kind,
                                                             ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.file_version_id, fileVersionId);
        params.put(ModelValues.kind, kind);
        String result = doGet(ConstValues.REPRESENTATION, params, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.Representation.class);
    }

    /**
     * GET /file/versions/{id}: the file's versions, newest first.
     */
    public DataTypes.FileVersionBundle getFileHostorys(long fileId, ExceptionHandleCallBack callBack) {
        String result = doGet(ConstValues.GETFILE_HOSTORYS + "/" + fileId, new HashMap<String, Object>(), callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.FileVersionBundle.class);
    }

    /**
     * GET /message/get_list: one page (from 1) of the messages of a type, newest first.
     */
    public DataTypes.MessageBundle getMessages(MessageType type, int page, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.type, type.name());
        params.put(ModelValues.page_number, page);
        String result = doGet(ConstValues.GET_RECENT_MESSAGE, params, callBack);
        return result == null ? null : DataTypes.MessageBundle.readJson(result);
    }

    /**
     * POST /message/mark_read for one message.
     */
    public Boolean markMessageRead(long messageId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ConstValues.MESSAGE_ID, messageId);
        return doPost(ConstValues.MAARK_READ, params, callBack) != null;
    }

    /**
     * POST /message/mark_read for all messages of the user.
     */
    public Boolean markMessageAllRead(ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.mark_all_read, true);
        return doPost(ConstValues.MAARK_READ, params, callBack) != null;
    }

    /**
     * POST /message/delete. A server error is thrown.
     */
    public boolean deleteMessages(long[] messageIds) throws NetworkException {
        StringBuilder ids = new StringBuilder();
        for (long id : messageIds) {
            ids.append(ids.length() > 0 ? "," : "").append(id);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ConstValues.MESSAGE_IDS, ids.toString());
        final NetworkException[] error = new NetworkException[1];
        String result = doPost(ConstValues.MAARK_DELETE, params, new ExceptionHandleCallBack() {
            @Override
            public boolean handleException(NetworkException exception) {
                error[0] = exception;
                return true;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        return result != null;
    }

    /**
     * GET /file/comments: the comments of a file, oldest first.
     */
    public DataTypes.CommentItemBundle getMessage(long fileId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.id, fileId);
        String result = doGet(ConstValues.GETCOMMENTS, params, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.CommentItemBundle.class);
    }

    /**
     * POST /comment/create: a text comment (content) or a voice comment (the recording at
     * voicePath, voiceLength seconds) on a file.
     */
    public DataTypes.CreateReviewResponse createComment(long fileId, String content, String voicePath, int voiceLength,
                                                        ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.id, fileId);
        try {
            putCommentContent(params, content, voicePath, voiceLength);
        } catch (IllegalStateException e) {
            onException(toNetworkException(e), callBack);
            return null;
        }
        String result = doPost(ConstValues.CREATE_COMMENT, params, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.CreateReviewResponse.class);
    }

    /**
     * POST /comment/delete.
     */
    public boolean deleteComment(long commentId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("comment_id", commentId);
        return doPost(ConstValues.DELETE_COMMENT, params, callBack) != null;
    }

    /**
     * GET /review/comment_list: the comments of a review.
     */
    public DataTypes.CommentItemBundle getReviewComment(long reviewId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.review_id, reviewId);
        String result = doGet(ConstValues.GET_REVIEW_COMMENTLIST, params, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.CommentItemBundle.class);
    }

    /**
     * POST /review_comment/create: a text or voice comment on a review.
     */
    public DataTypes.CreateReviewResponse createReviewComment(long reviewId, String content, String voicePath, int voiceLength,
                                                              ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.review_id, reviewId);
        try {
            putCommentContent(params, content, voicePath, voiceLength);
        } catch (IllegalStateException e) {
            onException(toNetworkException(e), callBack);
            return null;
        }
        String result = doPost(ConstValues.CREATE_REVIEW_COMMENT, params, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.CreateReviewResponse.class);
    }

    /**
     * The text, or with a recording the voice fields (its bytes in Base64).
     */
    private void putCommentContent(HashMap<String, Object> params, String content, String voicePath, int voiceLength) {
        if (voicePath == null) {
            params.put(ModelValues.content, content);
            return;
        }
        params.put(ModelValues.is_voice, true);
        params.put(ModelValues.voice_length, voiceLength);
        File voice = new File(voicePath);
        if (voice.isFile()) {
            byte[] data = new byte[(int) voice.length()];
            try {
                DataInputStream in = new DataInputStream(new FileInputStream(voice));
                try {
                    in.readFully(data);
                } finally {
                    in.close();
                }
                params.put(ModelValues.voice_data, Base64.encodeToString(data, Base64.NO_WRAP));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * GET /file/info: the file with its current fields.
     */
    public Item getFileInfo(long fileId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.id, fileId);
        String result = doGet(ConstValues.GET_FILE_INFO, params, callBack);
        return result == null ? null : JSON.parseObject(result, Item.class);
    }

    /**
     * GET /collab/get: a collaboration invitation.
     */
    public DataTypes.CollabInfo getCollabInfo(long collabId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.collab_id, collabId);
        String result = doGet(ConstValues.GET_COLLABINFO_COMMENT, params, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.CollabInfo.class);
    }

    /**
     * POST /collab/accept: the signed-in user accepts the invitation.
     */
    public boolean acceptCollabInfo(long collabId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.collab_id, collabId);
        return doPost(ConstValues.GET_COLLABINFO_ACCEPT, params, callBack) != null;
    }

    /**
     * GET /user/contacts: all users of the enterprise, with its groups when includeGroup.
     */
    public DataTypes.ContactsItemBundle getContacts(boolean includeGroup, ExceptionHandleCallBack callBack) {
        return getContacts(includeGroup, false, callBack);
    }

    public DataTypes.ContactsItemBundle getContacts(boolean includeGroup, boolean excludeInactive, ExceptionHandleCallBack callBack) {
        return getContacts(new HashMap<String, String>(), includeGroup, excludeInactive, callBack);
    }

    /**
     * GET /user/contacts with further parameters (item_typed_id, review_id, search_string).
     */
    public DataTypes.ContactsItemBundle getContacts(Map<String, ?> params, boolean includeGroup, boolean excludeInactive,
                                                   ExceptionHandleCallBack callBack) {
        HashMap<String, Object> query = new HashMap<String, Object>(params);
        query.put("include_group", includeGroup);
        query.put("exclude_inactive", excludeInactive);
        String result = doGet(ConstValues.GETCONTACTS, query, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.ContactsItemBundle.class);
    }

    /**
     * GET /user/contacts?search_string=: every contact matching the keywords.
     */
    public DataTypes.ContactsItemBundle searchContacts(String keywords, boolean includeGroup, boolean excludeInactive,
                                                      ExceptionHandleCallBack callBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(ConstValues.SEARCH_KEYWORDS, keywords);
        return getContacts(params, includeGroup, excludeInactive, callBack);
    }

    /**
     * One page (from 1, ModelValues.DEFAULT_LIMIT a page) of the contacts matching the keywords.
     */
    public DataTypes.ContactsItemBundle searchContacts(String keywords, boolean includeGroup, boolean excludeInactive,
                                                      int pageNumber, ExceptionHandleCallBack callBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(ConstValues.SEARCH_KEYWORDS, keywords);
        params.put(ModelValues.page_number, String.valueOf(pageNumber));
        params.put(ModelValues.limit, String.valueOf(ModelValues.DEFAULT_LIMIT));
        return getContacts(params, includeGroup, excludeInactive, callBack);
    }

    /**
     * The contacts with their groups, with further parameters (item_typed_id, review_id).
     */
    public DataTypes.ContactsItemBundle getContacts(Map<String, ?> params, boolean excludeInactive, ExceptionHandleCallBack callBack) {
        return getContacts(params == null ? new HashMap<String, Object>() : params, true, excludeInactive, callBack);
    }

    /**
     * One page of the contacts and groups matching the keywords, with further parameters.
     */
    public DataTypes.ContactsItemBundle searchContacts(Map<String, ?> params, String keywords, boolean excludeInactive,
                                                      int pageNumber, ExceptionHandleCallBack callBack) {
        return getContacts(searchQuery(params, keywords, pageNumber), true, excludeInactive, callBack);
    }

    /**
     * GET /department/list: the enterprise's departments (in "departments"), with further
     * parameters (item_typed_id).
     */
    public DataTypes.ContactsItemBundle getDepartmentList(Map<String, ?> params, boolean excludeInactive, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> query = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
        query.put("exclude_inactive", excludeInactive);
        String result = doGet(ConstValues.GET_DEPARTMENT_LIST, query, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.ContactsItemBundle.class);
    }

    /**
     * One page of the departments whose name matches the keywords.
     */
    public DataTypes.ContactsItemBundle searchDepartmentList(Map<String, ?> params, String keywords, boolean excludeInactive,
                                                            int pageNumber, ExceptionHandleCallBack callBack) {
        return getDepartmentList(searchQuery(params, keywords, pageNumber), excludeInactive, callBack);
    }

    /** The further parameters with one page of a keyword search. */
    private static HashMap<String, Object> searchQuery(Map<String, ?> params, String keywords, int pageNumber) {
        HashMap<String, Object> query = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
        query.put(ConstValues.SEARCH_KEYWORDS, keywords);
        query.put(ModelValues.page_number, String.valueOf(pageNumber));
        query.put(ModelValues.limit, String.valueOf(ModelValues.DEFAULT_LIMIT));
        return query;
    }

    /**
     * As searchDepartmentList; the callback hears the failure on this thread and the departments
     * found on the UI thread.
     */
    public DataTypes.ContactsItemBundle searchContactItems(Map<String, ?> params, String keywords, boolean excludeInactive,
                                                          int pageNumber, final ContactOperatorHelper.OperatorCallBack<DataTypes.ContactsItemBundle> callBack) {
        final DataTypes.ContactsItemBundle result = searchDepartmentList(params, keywords, excludeInactive, pageNumber, new ExceptionHandleCallBack() {
            @Override
            public boolean handleException(NetworkException exception) {
                callBack.onFailure(exception);
                return true;
            }
        });
        if (result != null && callBack.isValid()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(result);
                }
            });
        }
        return result;
    }

    /**
     * GET /department/info: the department (id 0: the enterprise's top one) with its
     * sub-departments.
     */
    public Department getDepartmentInfo(long departmentId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.id, departmentId);
        String result = doGet(ConstValues.GET_DEPARTMENT_INFO, params, callBack);
        return result == null ? null : JSON.parseObject(result).getObject("department", Department.class);
    }

    /**
     * GET /department/users: the users of the department.
     */
    public DataTypes.DepartmentContactsBundle getDepartmentContacts(long departmentId, boolean excludeInactive,
                                                                   ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.id, departmentId);
        params.put("exclude_inactive", excludeInactive);
        String result = doGet(ConstValues.GET_DEPARTMENT_USERS, params, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.DepartmentContactsBundle.class);
    }

    /**
     * GET /user/info: the user with the departments the user belongs to.
     */
    public DataTypes.UserDetailBundle getUserDetail(long userId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.id, userId);
        String result = doGet(ConstValues.GET_USER_DETAIL, params, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.UserDetailBundle.class);
    }

    /**
     * GET /enterprise/get_invite_link.
     */
    public DataTypes.InviteLinkResponse getEnterpriseInviteLink(ExceptionHandleCallBack callBack) {
        String result = doGet(ConstValues.GETENTERPRISEINVITELINK, new HashMap<String, Object>(), callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.InviteLinkResponse.class);
    }

    /**
     * GET /item/search: one page (from 1) of the items whose name or text holds the keywords.
     */
    public DataTypes.SearchResultBundle search(String keywords, int pageNumber, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ConstValues.SEARCH_KEYWORDS, keywords);
        params.put(ModelValues.page_number, pageNumber);
        params.put(ModelValues.limit, ModelValues.DEFAULT_LIMIT);
        String result = doGet(ConstValues.SEARCH, params, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.SearchResultBundle.class);
    }

    /**
     * GET /folder/children: the children of the folder (0 = the root), folders first.
     */
    public DataTypes.FolderItemBundle getFileList(Long folderId, ExceptionHandleCallBack callBack) {
        return getFolderChildren(folderId, null, callBack);
    }

    /**
     * GET /folder/children?from=own: the children of the folder that the signed-in user created.
     */
    public DataTypes.FolderItemBundle getPersionalFileList(Long folderId, ExceptionHandleCallBack callBack) {
        return getFolderChildren(folderId, "own", callBack);
    }

    /**
     * GET /folder/children?from=collab: at the root the collaboration folders the signed-in user
     * was invited to, below it all children.
     */
    public DataTypes.FolderItemBundle getCollabFileList(Long folderId, ExceptionHandleCallBack callBack) {
        return getFolderChildren(folderId, "collab", callBack);
    }

    private DataTypes.FolderItemBundle getFolderChildren(Long folderId, String from, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.id, folderId);
        if (from != null) {
            params.put(ModelValues.from, from);
        }
        String result = doGet(ConstValues.GETFOLDERS, params, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.FolderItemBundle.class);
    }

    /**
     * GET /folder/direct_children_folders: the sub-folders of the folder (0 = the root).
     */
    public DataTypes.ChildedDirectorFolder getChildenFolders(Long folderId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.id, folderId);
        String result = doGet(ConstValues.GET_DIRECTOR_FOLDER, params, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.ChildedDirectorFolder.class);
    }

    /**
     * GET /bookmark/get_list: the marked items.
     */
    public DataTypes.FolderItemBundle getBookmarkList(ExceptionHandleCallBack callBack) {
        String result = doGet(ConstValues.GET_BOOKMARK_LIST, new HashMap<String, Object>(), callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.FolderItemBundle.class);
    }

    /**
     * GET /item/trash_list: the items in the trash.
     */
    public DataTypes.FolderItemBundle getTrashList(ExceptionHandleCallBack callBack) {
        String result = doGet(ConstValues.GET_TRASH_LIST, new HashMap<String, Object>(), callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.FolderItemBundle.class);
    }

    /**
     * POST /folder/create: the new folder, or null.
     */
    public Item createFolder(DataTypes.FolderCreate folder, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.name, folder.name);
        params.put(ModelValues.parent_id, folder.parent_id);
        String result = doPost(ConstValues.FOLDERCREATE, params, callBack);
        return result == null ? null : JSON.parseObject(result, Item.class);
    }

    /**
     * POST /folder/update: renames the folder.
     */
    public boolean updateFolder(String folderId, String name, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.id, folderId);
        params.put(ModelValues.name, name);
        return doPost(ConstValues.UPDATEFOLDER, params, callBack) != null;
    }

    /**
     * POST /file/update: renames the file.
     */
    public boolean updateFile(String fileId, String name, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.id, fileId);
        params.put(ModelValues.name, name);
        return doPost(ConstValues.UPDATEFILE, params, callBack) != null;
    }

    /**
     * POST /item/delete: moves the item ("file_12", "folder_7") to the trash.
     */
    public boolean deleteFile(String typedId, ExceptionHandleCallBack callBack) {
        return deleteFile(new String[]{typedId}, callBack);
    }

    public boolean deleteFile(String[] typedIds, ExceptionHandleCallBack callBack) {
        return postTypedIds(ConstValues.DELETE, typedIds, new HashMap<String, Object>(), callBack);
    }

    /**
     * POST /bookmark/add: marks the item ("file_12", "folder_7").
     */
    public boolean addBookmark(String typedId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.item_typed_id, typedId);
        return doPost(ConstValues.ADD_BOOKMARK, params, callBack) != null;
    }

    /**
     * POST /bookmark/delete: unmarks the item.
     */
    public boolean removeBookmark(String typedId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.item_typed_id, typedId);
        return doPost(ConstValues.REMOVE_BOOKMARK, params, callBack) != null;
    }

    /**
     * POST /item/restore_from_trash: back to where each item was (item_parent_missing when that
     * folder is gone).
     */
    public boolean restoreFormTrash(String[] typedIds, ExceptionHandleCallBack callBack) {
        return postTypedIds(ConstValues.RESTORE_FORM_TRASH, typedIds, new HashMap<String, Object>(), callBack);
    }

    /**
     * POST /item/restore_from_trash into the given folder (0 = the root).
     */
    public boolean restoreFormTrash(String[] typedIds, long recoveryFolderId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.recovery_folder_id, recoveryFolderId);
        return postTypedIds(ConstValues.RESTORE_FORM_TRASH, typedIds, params, callBack);
    }

    /**
     * POST /item/delete_from_trash: deletes the items for good.
     */
    public boolean deleteFormTrash(String[] typedIds, ExceptionHandleCallBack callBack) {
        return postTypedIds(ConstValues.DELETE_FORM_TRASH, typedIds, new HashMap<String, Object>(), callBack);
    }

    /**
     * POST /file/share: creates the file's share link, or sets the one it has, as the action says.
     */
    public DataTypes.ShareResopnse sendFileShare(Long fileId, DataTypes.ShareAction action, ExceptionHandleCallBack callBack) {
        return sendShare(ConstValues.FILE_SHARE, fileId, action, callBack);
    }

    /**
     * POST /folder/share: creates the folder's share link, or sets the one it has.
     */
    public DataTypes.ShareResopnse sendFolderShare(Long folderId, DataTypes.ShareAction action, ExceptionHandleCallBack callBack) {
        return sendShare(ConstValues.FOLDER_SHARE, folderId, action, callBack);
    }

    private DataTypes.ShareResopnse sendShare(String path, Long id, DataTypes.ShareAction action, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.id, id);
        params.put(ModelValues.share_link_id, action.share_link_id);
        params.put(ModelValues.access, action.access == null ? null : action.access.name());
        params.put(ModelValues.due_time, action.due_time);
        params.put(ModelValues.disable_download, action.disable_download);
        params.put(ModelValues.password_protected, action.password_protected);
        params.put(ModelValues.password, action.password_protected ? action.password : null);
        String result = doPost(path, params, callBack);
        return result == null ? null : JSON.parseObject(result, DataTypes.ShareResopnse.class);
    }

    /**
     * GET /file/share_info: the file's share link.
     */
    public DataTypes.SharedLink getFileSharedInfo(Long fileId, ExceptionHandleCallBack callBack) {
        return getSharedInfo(ConstValues.GET_SHARE_INFO_FILE, fileId, callBack);
    }

    /**
     * GET /folder/share_info: the folder's share link.
     */
    public DataTypes.SharedLink getFolderSharedInfo(Long folderId, ExceptionHandleCallBack callBack) {
        return getSharedInfo(ConstValues.GET_SHARE_INFO_FOLDER, folderId, callBack);
    }

    private DataTypes.SharedLink getSharedInfo(String path, Long id, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.id, id);
        String result = doGet(path, params, callBack);
        return result == null ? null : DataTypes.SharedLink.newInsatnce(result);
    }

    /**
     * POST /file/unshare: deletes the file's share link.
     */
    public boolean unShareFile(Long fileId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.id, fileId);
        return doPost(ConstValues.UNSHARE_FILE, params, callBack) != null;
    }

    /**
     * POST /folder/unshare: deletes the folder's share link.
     */
    public boolean unShareFolder(Long folderId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ModelValues.id, folderId);
        return doPost(ConstValues.UNSHARE_FOLDER, params, callBack) != null;
    }

    /**
     * Sends the typed ids comma-separated as item_typed_ids.
     */
    private boolean postTypedIds(String path, String[] typedIds, HashMap<String, Object> params, ExceptionHandleCallBack callBack) {
        StringBuilder ids = new StringBuilder();
        for (String id : typedIds) {
            ids.append(ids.length() > 0 ? "," : "").append(id);
        }
        params.put("item_typed_ids", ids.toString());
        return doPost(path, params, callBack) != null;
    }

    /**
     * Keeps the auth and refresh tokens of an /user/auth or /user/refresh_auth_token answer and
     * stores the user it carries.
     */
    private boolean saveAuthResult(String result) {
        JSONObject json = JSON.parseObject(result);
        String authToken = json.getString("auth_token");
        setAuthToken(authToken);
        SettingProvider.store(mContext, ConstValues.Auth_Token, authToken);
        SettingProvider.store(mContext, ConstValues.refresh_token, json.getString(ConstValues.refresh_token));
        UserInfo user = json.getObject(ConstValues.USER, UserInfo.class);
        if (user != null) {
            SettingProvider.putContact(mContext, user);
        }
        return true;
    }

    private String getServerUrl(String path) {
        return SettingProvider.getCurrentService(mContext).getServerAddr() + path;
    }

    /**
     * The answer's body, or null once the error went to callBack.
     */
    private String doGet(String path, HashMap<String, Object> params, ExceptionHandleCallBack callBack) {
        try {
            return get(getServerUrl(path), params).string();
        } catch (Exception e) {
            onException(toNetworkException(e), callBack);
            return null;
        }
    }

    private String doPost(String path, HashMap<String, Object> params, ExceptionHandleCallBack callBack) {
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() != null) {
                    Object value = param.getValue();
                    form.add(param.getKey(), value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
                }
            }
            return post(getServerUrl(path), form.build()).string();
        } catch (Exception e) {
            onException(toNetworkException(e), callBack);
            return null;
        }
    }

    /**
     * A refused app version is remembered (SettingProvider.isCurrentVersionSupported), then the
     * caller gets the error.
     */
    private void onException(NetworkException exception, ExceptionHandleCallBack callBack) {
        if (exception.getExceptionType() == NetworkException.NetExcep.unsupported_app_version) {
            SettingProvider.setInvalidVersion(mContext, SettingProvider.getVersionName(mContext));
        }
        if (callBack != null) {
            callBack.handleException(exception);
        }
    }
}
