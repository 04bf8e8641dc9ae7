/*
 * Holds the model classes the server calls send and answer, plus helpers that derive state from
 * them. ServerAddr builds a base url and a share base from prifx, host and apiVersion, and
 * SharedLink.getUrl appends a link's unique_name to that share base. ShareAction holds a link's
 * editable settings: Instanceof builds it from a SharedLink, equals tells whether the user changed
 * anything, and SharedLink.updateByAction writes the action back into the link.
 * FolderCollaberBundle answers owner and inside/outside questions over collab_users_info, and its
 * append, update and remove methods rely on Collaber's id-based equals. MessageBundle is parsed by
 * hand with org.json rather than by fastjson.
 */
package com.cybezo.model;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cybezo.model.access.Access;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.user.UserDetail;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The data types the server calls send and answer. fastjson fills their fields by name.
 */
public class DataTypes {

    /**
     * A server the app can talk to: prifx://host[/apiVersion]. The chosen one is
     * SettingProvider.getCurrentService.
     */
    public static class ServerAddr implements Serializable {
        public String name;
        public String prifx;
        public String host;
        public String apiVersion;

        /**
         * The service a fresh install talks to: the server stand-in's default address.
         */
        public static ServerAddr obtainProductService() {
            // A new object is built on each call, so a caller may change its fields without
            // affecting anyone else's copy.
            ServerAddr serverAddr = new ServerAddr();
            serverAddr.name = "release";
            serverAddr.prifx = "http";
            serverAddr.host = "127.0.0.1:8080";
            serverAddr.apiVersion = "api/v1";
            return serverAddr;
        }

        /**
         * Differs from obtainProductService only in name and port.
         */
        public static ServerAddr obtainTestService() {
            ServerAddr serverAddr = new ServerAddr();
            serverAddr.name = "test";
            serverAddr.prifx = "http";
            serverAddr.host = "127.0.0.1:8081";
            serverAddr.apiVersion = "api/v1";
            return serverAddr;
        }

        /**
         * The base the server paths (ConstValues) are appended to, e.g. http://127.0.0.1:8080/api/v1.
         * An empty apiVersion leaves it out.
         */
        public String getServerAddr() {
            // TextUtils.isEmpty is also true for null, so a null apiVersion drops the segment too;
            // with apiVersion "v2" the result ends in host/v2.
            return prifx + "://" + host + (TextUtils.isEmpty(apiVersion) ? "" : "/" + apiVersion);
        }

        /**
         * The base of share link urls: a link is getShareAddr() + "/" + unique_name.
         */
        public String getShareAddr() {
            return prifx + "://" + host + "/s";
        }

        @Override
        public boolean equals(Object o) {
            // name takes no part in the comparison, so two entries with different names but the
            // same prifx, host and apiVersion are equal.
            return o instanceof ServerAddr && getServerAddr().equals(((ServerAddr) o).getServerAddr());
        }
    }

    /**
     * The answer of /user/fetch_unused_demo_user: an unused demo account.
     */
    public static class DemoAccountBundle implements Serializable {
        public Contact user;
    }

    /**
     * A list of items and their count (SimpleFileListActivity shows one, "ItemLists").
     */
    public static class BaseItems implements Serializable {
        /**
         * children_count arrives from the server separately from items; only the list constructor
         * below derives it from items.size().
         */
        public int children_count;
        public ArrayList<Item> items;
    }

    /**
     * A folder's children as /folder/children answers them, with the folder's collab flags.
     */
    public static class FolderItemBundle extends BaseItems {
        public boolean is_invited_collab_folder;
        public boolean is_owned_collab_folder;
        public boolean is_external_collab_folder;

        /**
         * Used when the object is filled from JSON; items stays null until then.
         */
        public FolderItemBundle() {
        }

        /**
         * items must not be null, because its size() is read at once.
         */
        public FolderItemBundle(ArrayList<Item> items) {
            this.items = items;
            children_count = items.size();
        }
    }

    /**
     * The sub-folders of a folder as /folder/direct_children_folders answers them.
     */
    public static class ChildedDirectorFolder implements Serializable {
        public ArrayList<Item> children_folders;
    }

    /**
     * What a row shows an item as (FileIconUtils.getFileTypes): a folder by its collaboration and
     * share state, a file by its extension, the picture formats told apart.
     */
    public enum FileTypes {
        folder, collab_folder, external_collab_folder, shared_folder,
        jpeg, jpg, png, bmp, gif, img, pdf, other
    }

    /**
     * What /folder/create is asked to make: a folder named name in the folder parent_id.
     */
    public static class FolderCreate implements Serializable {
        public String name;
        public long parent_id;
    }

    /**
     * States of a LocalcontentItem in the transport queues; stored by name.
     */
    public enum Transport_State {
        /**
         * The name is what gets stored, so renaming a constant would stop stored values from
         * matching it, while reordering the constants does no harm.
         */
        upload_waitting, upload_ready, uploading, upload_success, upload_fault,
        download_waitting, download_ready, downloading, download_success, download_fault,
        generating, generated
    }

    /**
     * status values of a Representation.
     */
    public enum Repertation_Status {
        generating, generated, generating_failed, file_not_in_final_storage
    }

    /**
     * The answer of /file/representation_info: whether a preview of the given kind is ready.
     */
    public static class Representation implements Serializable {
        public String status;
        public String kind;
        public String format;
        public String category;
        public String download_url;
        public String media_status;
        public boolean has_2048;
        public String representation_fail_reason;

        /**
         * A representation of the given kind that failed to generate.
         */
        public static Representation newFaultRepresentation(String kind) {
            Representation representation = new Representation();
            representation.kind = kind;
            // Only kind and status are set; every other field keeps its default (null or false),
            // so callers must not expect a download_url.
            representation.status = Repertation_Status.generating_failed.name();
            return representation;
        }
    }

    /**
     * media_status values of an audio or video Representation.
     */
    public enum Representation_Media_Sattus {
        waiting
    }

    /**
     * One version of a file as /file/versions answers it: id is the version's own id, file_id the
     * file's.
     */
    public static class FileVersion implements Serializable {
        public long id;
        public long file_id;
        public String file_version_key;
        public String name;
        /**
         * Boxed, so a missing size or time stays null and is handed to the Item setters as it is.
         */
        public Long size;
        public Long created_at;
        public Long modified_at;
        public User updater;
        public String remark;
        public int version_number;

        /**
         * The file as it was at this version: the file's id with this version's key, name and size.
         */
        public Item convertItem() {
            // The item is built with file_id, not this version's own id, so it points at the file;
            // file_version_key is what selects this version. updater, remark and version_number
            // are not carried over.
            Item item = new Item(file_id);
            item.setType("file");
            item.setName(name);
            item.setSize(size);
            item.setCreated_at(created_at);
            item.setModified_at(modified_at);
            item.setFile_version_key(file_version_key);
            return item;
        }

        /**
         * The same as a FileItem (the previews' item).
         */
        public FileItem convertFileItem() {
            // Copies the same fields as convertItem; when a field is added to one conversion, add
            // it to the other.
            FileItem item = new FileItem();
            item.setId(file_id);
            item.setType("file");
            item.setName(name);
            item.setSize(size);
            item.setCreated_at(created_at);
            item.setModified_at(modified_at);
            item.setFile_version_key(file_version_key);
            return item;
        }
    }

    /**
     * The answer of /file/versions: a file's versions, newest first.
     */
    public static class FileVersionBundle implements Serializable {
        public FileVersion[] file_versions;
    }

    /**
     * One entry of an item's collaboration: a user, or a group/department (then user holds it),
     * with its role. Entries are equal when their collab ids are.
     */
    public static class Collaber implements Serializable {
        /**
         * The collaboration entry's own id; equals compares only this field, and the list
         * operations in FolderCollaberBundle depend on that.
         */
        public long id;
        public Contact user;
        public String final_role;
        public boolean current_user;
        public boolean accepted;
        public boolean is_department;

        public boolean isGroup() {
            // False when user is null, so an entry without a contact never counts as a group.
            return user != null && user.is_group();
        }

        public boolean isDepartment() {
            return is_department;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Collaber && ((Collaber) o).id == id;
        }
    }

    /**
     * The answer of a call that only reports whether it worked.
     */
    public static class SimpleResponse implements Serializable {
        public boolean success;
    }

    /**
     * Collaborators of a folder: collab_users_info holds user entries and also group and
     * department entries, as the checks below show. exists_users is read only by the two hasExist
     * checks, which compare enterprise ids.
     */
    public static class FolderCollaberBundle implements Serializable {

        public ArrayList<Contact> exists_users;

        public ArrayList<Collaber> collab_users_info;// 用户
        public ArrayList<Collaber> collab_groups_info;// 组
        public boolean success;

        /**
         * 所有Collaber中找到所有者类型
         */
        public Collaber getCollaberOwner() {
            // Returns the first entry whose final_role is the owner role's name, or the first
            // group entry with current_user set, whichever comes first. For [member, group with
            // current_user, owner], the group is returned.
            Iterator<Collaber> iterator = collab_users_info.iterator();
            while (iterator.hasNext()) {
                Collaber collaber1 = iterator.next();
                if (collaber1.final_role.equals(CollaberRole.owner.name())
                        || (collaber1.isGroup() && collaber1.current_user))
                    return collaber1;
            }
            return null;
        }

        /**
         * 从所有Collaber中找到当前用户对应的Collaber,找不到时返回最后一个当前用户所在的组或部门
         */
        public Collaber getCurrentUserCollaber(Context context) {
            // The logged-in contact is read from settings, and its id is compared with each
            // entry's user id.
            Contact currentUser = SettingProvider.getContact(context);
            Collaber cur = null;
            if (collab_users_info != null) {
                for (Collaber collaber1 : collab_users_info) {
                    // 找到自己
                    if (!collaber1.isGroup() && !collaber1.isDepartment() || !collaber1.current_user) {
                        if (collaber1.user.getId() == currentUser.getId())
                            return collaber1;
                    } else {
                        cur = collaber1;
                    }
                }
            }
            // Null when the list is null or when no entry matched.
            return cur;
        }

        /**
         * 判断已存在的用户中是否有该企业的联系人
         */
        public boolean hasExistInInsideCollaber(long enterpriseId) {
            if (exists_users != null) {
                for (Contact contact : exists_users) {
                    if (contact.getEnterprise_id() == enterpriseId) {
                        // The id must also be positive, so enterpriseId 0 never matches, even when
                        // a contact also has 0.
                        if (enterpriseId > 0)
                            return true;
                    }
                }
            }
            return false;
        }

        public boolean hasExistInOutsideCollaber(long enterpriseId) {
            if (exists_users != null) {
                for (Contact contact : exists_users) {
                    // Since the ids are equal at this point, the test reduces to enterpriseId > 0.
                    // A contact of the same positive enterprise is skipped, and any other contact
                    // returns true at once. With enterpriseId 5 and contacts [5, 7] the result is
                    // true; with enterpriseId 0 and contacts [0] it is true as well.
                    if (contact.getEnterprise_id() == enterpriseId && (contact.getEnterprise_id() > 0 || enterpriseId > 0))
                        continue;
                    return true;
                }
            }
            return false;
        }

        public boolean hasInsideCollaber() {
            // Each isInsideContact call scans the list again for the owner, so the cost grows with
            // the square of the list's length.
            for (Collaber collaber : collab_users_info) {
                if (isInsideContact(collaber))
                    return true;
            }
            return false;
        }

        public boolean hasOutsideCollaber() {
            // With no owner, isInsideContact ignores the entry it is given, so this returns true
            // for every entry or for none.
            for (Collaber collaber : collab_users_info) {
                if (!isInsideContact(collaber))
                    return true;
            }
            return false;
        }

        public boolean isCollabOwner(Contact contact) {
            Collaber owner = getCollaberOwner();
            if (owner != null) {
                // When the owner found is a group entry with current_user set, the group's id is
                // what gets compared with the contact's id.
                return (owner.user.getId() == contact.getId());
            }
            return false;
        }

        /**
         * 判断是否为空
         */
        public boolean isEmptyCollaber() {
            // True when there is no owner or the list has exactly one entry: [owner] gives true,
            // and [owner, member] gives false.
            return getCollaberOwner() == null || collab_users_info.size() == 1;
        }

        public boolean isInCollaber(User user) {
            for (Collaber collaber : collab_users_info) {
                // Any group entry with current_user set makes this true, whatever user is passed
                // in.
                if (collaber.user.getId() == user.getId() || (collaber.isGroup() && collaber.current_user)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 比较自己的登录名和邀请列表的联系人登录名，自己的所在的 企业id大于0,企业id相同
         */
        public boolean isInsideCollaber(String currentLoginName, Collaber collaberUser) {
            if (collab_users_info != null) {
                for (Collaber collaber : collab_users_info) {
                    // Only entries whose login equals currentLoginName are considered, and the
                    // enterprise check is made against each of them.
                    if (currentLoginName.equals(collaber.user.getLogin())) {
                        // Requires a positive shared enterprise id: with a login in enterprise 3,
                        // a collaberUser of enterprise 3 gives true, while one with enterprise 0
                        // gives false even if the login's enterprise is also 0.
                        if (collaberUser.user.getEnterprise_id() == collaber.user.getEnterprise_id() && collaberUser.user.getEnterprise_id() > 0) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * 所有Collaber中找到其他用户是否为企业内部，有创建人时需要创建人与之比较，没有创建人时看自己是否在组中
         */
        public boolean isInsideContact(Collaber collaber) {
            Collaber collaberOwner = getCollaberOwner();
            if (collaberOwner == null) {
                for (Collaber collaber1 : collab_users_info) {
                    // Without an owner, the collaber passed in is not looked at: the answer
                    // depends only on whether the current user is in some group entry.
                    if (collaber1.isGroup() && collaber1.current_user) {
                        return true;
                    }
                }
                return false;
            } else {
                // Unlike isInsideCollaber, equal ids of 0 count as inside here.
                return collaberOwner.user.getEnterprise_id() == collaber.user.getEnterprise_id();
            }
        }

        /**
         * 添加Collaber
         */
        public void appendCollaber(Collaber collaberUser) {
            if (collab_users_info == null) {
                collab_users_info = new ArrayList<Collaber>();
            }
            // The duplicate check uses Collaber.equals, so an entry whose id is already in the
            // list is dropped even if its role differs; use updateCollaber to replace an entry.
            if (!collab_users_info.contains(collaberUser)) {
                collab_users_info.add(collaberUser);
            }
        }

        public void appendCollaber(ArrayList<Collaber> receivers) {
            if (collab_users_info == null) {
                collab_users_info = new ArrayList<Collaber>();
            }
            // receivers must not be null; duplicates within it are filtered one by one through the
            // single-entry method.
            for (Collaber collaber1 : receivers) {
                appendCollaber(collaber1);
            }
        }

        public void updateCollaber(Collaber collaber) {
            if (collab_users_info != null && collab_users_info.contains(collaber)) {
                // indexOf finds the stored entry with the same id, and set replaces it in place,
                // so the list order is kept. An entry not in the list is not added.
                int index = collab_users_info.indexOf(collaber);
                collab_users_info.set(index, collaber);
            }
        }

        public void removeCollaber(Collaber collaber) {
            if (collab_users_info != null && collab_users_info.contains(collaber)) {
                // Removes the first stored entry with the same id, which need not be the same
                // object as the one passed in.
                collab_users_info.remove(collaber);
            }
        }

    }

    /**
     * The comments of a file (/file/comments), oldest first, with the collaboration flags of the
     * folders above it.
     */
    public static class CommentItemBundle implements Serializable {
        public ArrayList<Review> comments;
        public int comments_count;
        public Item item;
        public boolean is_owned_collab_folder;
        public boolean is_invited_collab_folder;
        public boolean is_external_collab_folder;

        /**
         * The file lies in a collaboration folder.
         */
        public boolean isCollaberFile() {
            return is_owned_collab_folder || is_invited_collab_folder || is_external_collab_folder;
        }

        public static boolean isVoice(Review review) {
            return review.is_voice;
        }
    }

    /**
     * The answer of /comment/create and /review_comment/create: the receivers and groups the server
     * left out of the notification (no access to the item).
     */
    public static class CreateReviewResponse extends SimpleResponse {
        public Review comment;
        public ArrayList<Contact> filtered_out_message_receivers;
        public ArrayList<Contact> filtered_out_message_groups;

        public boolean hasAccessException() {
            // Either list being non-empty counts; a null list counts as empty.
            return (filtered_out_message_receivers != null && !filtered_out_message_receivers.isEmpty())
                    || (filtered_out_message_groups != null && !filtered_out_message_groups.isEmpty());
        }
    }

    /**
     * A collaboration invitation (/collab/get, /collab/accept). accepted: 0 pending, 1 accepted,
     * 2 rejected.
     */
    public static class CollabInfo implements Serializable {
        public long id;
        public int accepted;
        public Item item;
        public String owner_enterprise_name;
        public long owner_enterprise_id;
        public long user_enterprise_id;
    }

    public static class MessageBundle implements Serializable {

        public int message_count;
        public int unread_message_count;
        public List<Message> messages;

        /**
         * Keys that are missing leave their field at 0 or null. A "messages" key that is absent
         * leaves messages null, while an empty array gives an empty list. Each element is turned
         * into a Message by Message.createMessage. For {"message_count":3} the result has count 3,
         * messages null and unread 0.
         */
        public static MessageBundle readJson(String json) {
            MessageBundle messageBundle = null;
            try {
                messageBundle = new MessageBundle();
                org.json.JSONObject jsonObject = new org.json.JSONObject(json);

                // 消息条数
                if (jsonObject.has("message_count"))
                    messageBundle.message_count = jsonObject.getInt("message_count");

                if (jsonObject.has("messages")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("messages");
                    if (jsonArray != null) {
                        messageBundle.messages = new ArrayList<Message>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            org.json.JSONObject messageObject = jsonArray.getJSONObject(i);
                            if (messageObject != null) {
                                messageBundle.messages.add(Message.createMessage(messageObject));
                            }
                        }
                    }

                }

                // 未读消息条数
                if (jsonObject.has("unread_message_count"))
                    messageBundle.unread_message_count = jsonObject.getInt("unread_message_count");

            } catch (JSONException e) {
                // On any JSONException the partly filled bundle is thrown away, so callers get
                // null rather than partial counts.
                messageBundle = null;
                e.printStackTrace();
            }
            return messageBundle;
        }
    }

    public static class MessageSearchResponse extends SimpleResponse {
        /**
         * 页码
         */
        public int page_number;

        public String sort_direction;
        public int page_count;
        // 搜索词
        public String query_words;
        /**
         * Kept as fastjson JSONObjects, unlike MessageBundle, which converts each message into a
         * Message.
         */
        public List<JSONObject> messages;
        public int num_found;
        public String sort_by;

    }

    /**
     * 预览表示类型
     */
    public static enum Representation_Kind {
        pdf, image, image_128, image_256, image_1024, image_2048, video, audio;
    }

    public static class SearchResultBundle implements Serializable {

        public int offset;
        public int limit;
        public int page_number;
        public int page_count;
        public int num_found;

        public String sort_by;
        public String sort_direction;

        public SearchItem[] items;

        public boolean isEmpty() {
            // A null array and a zero-length array are both treated as empty.
            if (items == null || items.length == 0)
                return true;
            return false;
        }
    }

    /**
     * The answer of /user/contacts: a page of the enterprise's users and, when asked for, its
     * groups (contacts with is_group set).
     */
    public static class ContactsItemBundle implements Serializable {
        public ArrayList<Contact> contacts;
        public int contacts_count;
        public ArrayList<Group> groups;
        public ArrayList<com.cybezo.model.department.Department> departments;
        public int groups_count;
        public int page_number;
        public int page_count;

        public ContactsItemBundle() {
        }

        public ContactsItemBundle(ArrayList<Contact> contacts) {
            this.contacts = contacts;
        }

        public boolean isEmpty() {
            // departments is not checked, so a bundle holding only departments counts as empty.
            return (contacts == null || contacts.isEmpty()) && (groups == null || groups.isEmpty());
        }

        /**
         * The groups followed by the users.
         */
        public List<Contact> getContactsList() {
            // A new list with the groups first and then the users; departments are left out.
            // Adding groups to a Contact list compiles because Group is a Contact type, and
            // changing the result does not touch the bundle's own lists.
            ArrayList<Contact> list = new ArrayList<Contact>();
            if (groups != null) {
                list.addAll(groups);
            }
            if (contacts != null) {
                list.addAll(contacts);
            }
            return list;
        }

        /**
         * Drops the contact from the users and counts one less.
         */
        public void removeContact(Contact contact) {
            // contacts_count drops only when remove found a match by Contact.equals, so removing
            // an absent contact leaves the count unchanged.
            if (contacts != null && contacts.remove(contact)) {
                contacts_count--;
            }
        }
    }

    /**
     * The answer of /user/info: a user with the departments the user belongs to.
     */
    /**
     * GET /department/users: the users of one department.
     */
    public static class DepartmentContactsBundle implements Serializable {
        public boolean success;
        public ArrayList<Contact> users;
        public boolean has_more;
    }

    public static class UserDetailBundle implements Serializable {
        public UserDetail user;
    }

    /**
     * The answer of /enterprise/get_invite_link: the link colleagues join the enterprise by.
     */
    public static class InviteLinkResponse implements Serializable {
        public String unique_name;
        public String url;
        public long enterprise_id;
        public String enterprise_name;
        public long created_at;
    }

    /**
     * 请求url的时候,用于保存分享的操作,分享的参数等
     */
    public static class ShareAction implements Serializable {

        /**
         * Defaults for an action built directly: open access, downloads allowed, no password and
         * no link id.
         */
        public Access access = Access.open;
        public java.lang.Long share_link_id;
        public boolean disable_download = false;
        /**
         * The default from Utils.getDefaultDueTime() applies only to actions built directly; Instanceof always
         * overwrites it.
         */
        public String due_time = Utils.getDefaultDueTime();
        public boolean password_protected = false;
        public String password;
        public long[] receiver_ids;
        public String alias;

        /**
         * Builds the action a settings screen starts from. A link id of 0 becomes a null
         * share_link_id. Access "Public", in any case, maps to open; any other name must match an
         * Access constant exactly, and an unknown or null name also becomes open. password is not
         * copied, so it stays null even for a protected link.
         */
        public static ShareAction Instanceof(SharedLink sharedLink) {
            ShareAction shareAction = new ShareAction();
            // shareLink
            if (sharedLink.id != 0L)
                shareAction.share_link_id = sharedLink.id;
            else
                shareAction.share_link_id = null;
            // 权限
            if (sharedLink == null || "Public".equalsIgnoreCase(sharedLink.access)) {
                shareAction.access = Access.open;
            } else {
                if (sharedLink.access != null) {
                    try {
                        shareAction.access = Access.valueOf(sharedLink.access);
                    } catch (Exception e) {
                        shareAction.access = Access.open;
                    }
                } else {
                    shareAction.access = Access.open;
                }
            }

            // 下载是否禁止
            shareAction.disable_download = sharedLink.disable_download;

            // 过期显示时间
            if (sharedLink.due_time != null) {
                // Long.valueOf expects due_time to be a number in string form, the form
                // updateByAction writes; a null due_time becomes "never_expire" instead.
                shareAction.due_time = Utils.formatDueTime(Long.valueOf(sharedLink.due_time));
            } else {
                shareAction.due_time = "never_expire";
            }

            shareAction.password_protected = sharedLink.password_protected;
            if (shareAction.password_protected) {
                // TODO 密码
            }
            return shareAction;
        }

        /**
         * 判断操作是否相同,在没有进行更改操作前是相同的,如果进行了就不相同了
         * 
         */
        @Override
        public boolean equals(Object o) {
            // Two actions are equal when access, disable_download and due_time match. Then, if
            // this action is password protected, the passwords must match, and the other action's
            // flag and link id are not compared. If it is not protected, the other must not be
            // protected either and the link ids must match, with null matching null. Two actions
            // built from the same unprotected link are equal until, for example, due_time changes.
            boolean isSame = false;
            if (o instanceof ShareAction) {
                ShareAction shareAction = (ShareAction) o;
                if (this.access == shareAction.access) {
                    if (this.disable_download == shareAction.disable_download) {
                        // When both times are non-null, the first clause is the same as the
                        // second, so the test is just due_time.equals.
                        if ((due_time != null && shareAction.due_time != null && due_time.equals(shareAction.due_time)) || due_time.equals(shareAction.due_time)) {
                            if (password_protected) {
                                if (password != null && password.equals(shareAction.password))
                                    isSame = true;
                            } else {
                                if (password_protected == shareAction.password_protected) {
                                    if ((share_link_id == null && shareAction.share_link_id == null) || (share_link_id != null && share_link_id.equals(shareAction.share_link_id))) {
                                        isSame = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return isSame;
        }
    }

    /**
     * The answer of /file/share and /folder/share: the item's link as it now stands.
     */
    public static class ShareResopnse implements Serializable {
        public SharedLink share_link;

        public String getShareUrl(String shareAddr) {
            // Also leaves the built url stored in share_link, through getUrl.
            return share_link.getUrl(shareAddr);
        }
    }

    public static class SharedLink implements Serializable {

        /**
         * 0 when there is no saved link; Instanceof turns that into a null share_link_id.
         */
        public long id;

        public long created_at;
        public long modified_at;
        /**
         * Holds null for never expires, the "expired" marker, or a time as a numeric string.
         */
        public String due_time;
        public String share_link_verification_code;
        public String unique_name;
        public String access;
        public JSONItem item;

        //取消下载
        public boolean disable_download;
        public int download_count_total;
        public int view_count;
        public boolean download_limit;

        public boolean is_sharelink_download_limited;
        public boolean password_protected;
        public boolean has_access_already;

        public Permissions[] permissions;
        // 链接地址
        private String url;

        public String customized_page_title;

        public void setExpired() {
            due_time = "expired";
        }

        public boolean isExpired() {
            // Checks only the marker that setExpired writes; a numeric due_time that is already in
            // the past still gives false.
            return "expired".equals(due_time);
        }

        public static SharedLink newInsatnce(String message) {
            // Parsed by fastjson, which fills the fields by name; the private url field is set
            // only by getUrl.
            return JSON.parseObject(message, SharedLink.class);
        }

        public void updateByAction(ShareAction shareAction) { 
            // Copies the password flag, due time, access and download flag from the action. id,
            // unique_name, url and any password are left as they were.
            password_protected = shareAction.password_protected; 
            // Both null and "never_expire" clear due_time. Any other value goes through Utils.parseDueTime and is
            // stored as its string form.
            if(shareAction.due_time != null && !"never_expire".equals(shareAction.due_time))
                due_time = Utils.parseDueTime(shareAction.due_time) + ""; 
            else 
                due_time = null;
            // Stores the constant's name, for example Access.open becomes "open", so Instanceof
            // can read it back with valueOf; a null access stays null.
            access = shareAction.access != null ? shareAction.access.name() : null; 
            disable_download = shareAction.disable_download; 
            password_protected = shareAction.password_protected;
        }

        public boolean couldDownload() {
            // Downloads need both the link's own flag and the item's flag to allow them; item must
            // not be null.
            return !disable_download && !item.is_share_link_download_disabled;
        }

        /**
         * 是否禁止下载
         */
        public boolean is_share_link_download_disabled() {
            return item.is_share_link_download_disabled;
        }

        /**
         * 是否禁止公共访问
         */
        public boolean is_share_link_public_access_disabled() {
            return item.is_share_link_public_access_disabled;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof SharedLink) {
                // Links are equal when their unique_name matches, whatever their other fields
                // hold.
                return unique_name.equals(((SharedLink) o).unique_name);
            }
            return false;
        }

        public String getUrl(String hostUrl) {
            url = hostUrl + "/" + unique_name;
            return url;
        }
    }
}
