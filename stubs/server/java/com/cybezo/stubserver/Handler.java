// Part of the stand-in for the app vendor's cloud server (see StubServer).
package com.cybezo.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.cybezo.stubserver.Json.ApiError;
import com.cybezo.stubserver.Json.Part;
import com.cybezo.stubserver.Json.Req;
import com.cybezo.stubserver.State.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static com.cybezo.stubserver.Json.err;

/**
 * The one handler of the server stand-in: reads the request, dispatches on its path to the
 * state, and writes the JSON (or file) answer.
 */
class Handler implements HttpHandler {

    private final State state;

    Handler(State state) {
        this.state = state;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req req = Json.parse(ex);
            Object answer = route(req);
            if (answer instanceof Object[]) {
                Object[] file = (Object[]) answer;
                byte[] data = (byte[]) file[0];
                ex.getResponseHeaders().set("Content-Type", (String) file[1]);
                if (file.length > 2 && file[2] != null) {
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''"
                            + URLEncoder.encode((String) file[2], "UTF-8").replace("+", "%20"));
                }
                send(ex, 200, data);
            } else {
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                // Shared sub-objects are written out in full, never as fastjson "$ref" references.
                send(ex, 200, JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect)
                        .getBytes(StandardCharsets.UTF_8));
            }
        } catch (ApiError e) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, e.status, Json.errorBody(e.code, e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, 500, Json.errorBody("service_error", String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /**
     * The typed ids of a request: item_typed_ids / item_typed_id / ids, or id plus a type.
     */
    private static List<String> typedIds(Req r) {
        List<String> ids = r.list("item_typed_ids", "item_typed_id", "typed_ids", "ids");
        if (ids.isEmpty() && r.has("id")) {
            String type = r.str("item_type", "type");
            ids.add(type == null ? r.str("id") : type + "_" + r.str("id"));
        }
        return ids;
    }

    private static int limit(Req r, int def) {
        return (int) Math.max(1, Math.min(1000, r.lng(def, "limit", "page_size")));
    }

    private static int page(Req r) {
        return (int) Math.max(1, r.lng(1, "page_number", "page"));
    }

    private static Long optLong(Req r, String... keys) {
        String v = r.str(keys);
        return v == null ? null : Json.parseLong(v, keys[0]);
    }

    private static Boolean optBool(Req r, String key) {
        return r.has(key) ? r.bool(false, key) : null;
    }

    private Object route(Req r) {
        String path = r.path;
        // A trailing numeric segment is the id: /folder/children/7 is /folder/children?id=7.
        int slash = path.lastIndexOf('/');
        if (slash > 0 && !path.startsWith("/s/") && path.substring(slash + 1).matches("(file_|folder_)?\\d+")) {
            String seg = path.substring(slash + 1);
            r.add("id", seg.substring(seg.indexOf('_') + 1));
            path = path.substring(0, slash);
        }
        state.checkVersion(r.str("current_app_version"));
        switch (path) {
            // ---------------------------------------------------------- without a token
            case "/user/auth":
                return state.login(r.str("login", "email", "phone"), r.raw("password"));
            case "/user/refresh_auth_token":
                return state.refresh(r.need("refresh_token"));
            case "/user/fetch_unused_demo_user":
                return state.fetchDemoUser();
            case "/user/register":
                return state.register(r.str("email", "login"), r.raw("password"), r.raw("name"), r.raw("phone"),
                        r.raw("company_name", "enterprise"));
            case "/user/forget_password":
                state.forgetPassword(r.str("email", "login"));
                return Json.ok();
            case "/share_link/get":
                return state.openLink(optionalUser(r), r.str("unique_name"), optLong(r, "share_link_id", "id"),
                        r.raw("password"));
            case "/file/representation_download":
                return state.representationDownload(optionalUser(r), optLong(r, "id", "file_id"),
                        r.str("file_version_key"), optLong(r, "file_version_id"), r.str("kind"));
            case "/user/pic_download":
                return new Object[]{state.picture(r.needLong("id", "user_id")), "image/png", null};
            default:
                break;
        }
        if (path.startsWith("/s/")) {
            return state.openLink(optionalUser(r), path.substring(3), null, r.raw("password"));
        }
        User u = state.authenticate(r.token);
        switch (path) {
            // ---------------------------------------------------------- user
            case "/user/log_out":
                state.logout(r.token);
                return Json.ok();
            case "/user/device_register": {
                JSONObject o = Json.ok();
                o.put("token_register_required", false);
                return o;
            }
            case "/user/account_info":
                return state.accountInfo(u);
            case "/user/real_name_identity":
                return state.submitIdentity(u, r.raw("name"), r.raw("id_card_number"), r.raw("face_image"));
            case "/user/edit":
                return state.editUser(u, r.raw("name"), r.raw("phone"), r.raw("password"));
            case "/user/pic_upload": {
                Part p = r.files.get("profile_pic");
                if (p == null && !r.files.isEmpty()) {
                    p = r.files.values().iterator().next();
                }
                if (p == null) {
                    throw err(400, "unknown", "missing file part profile_pic");
                }
                JSONObject o = Json.ok();
                o.put("profile_pic_key", state.setPicture(u, p.data));
                return o;
            }
            case "/user/contacts":
                return state.contacts(u, r.bool(false, "include_group", "include_groups"),
                        r.bool(false, "exclude_inactive"), r.str("search_string", "keywords", "query"),
                        page(r), limit(r, 1000));
            case "/user/info":
            case "/user/detail":
                return state.userDetail(u, r.lng(u.id, "id", "user_id"));
            case "/department/list":
                return state.departmentList(u, r.str("search_string", "keywords", "query"), page(r), limit(r, 1000));
            case "/department/info":
            case "/department/users":
                return state.department(u, r.lng(0, "id", "department_id"));
            case "/user/invite":
                return state.inviteUsers(u, r.list("emails", "email"));
            case "/user/disinvite":
                state.removeUsers(u, r.longs("user_ids", "user_id", "id"), true);
                return Json.ok();
            case "/user/delete":
                state.removeUsers(u, r.longs("user_ids", "user_id", "id"), false);
                return Json.ok();
            case "/enterprise/get_invite_link":
                return state.inviteLink(u);

            // ---------------------------------------------------------- folders and items
            case "/folder/children":
                return state.folderChildren(u, r.lng(0, "id", "folder_id"), (int) r.lng(0, "offset"),
                        limit(r, 1000), r.str("sort_by"), r.str("sort_direction"), r.str("from"));
            case "/folder/direct_children_folders":
                return state.directChildFolders(u, r.lng(0, "id", "folder_id"));
            case "/folder/info":
                return state.info(u, r.needLong("id", "folder_id"), true);
            case "/file/info":
                return state.info(u, r.needLong("id", "file_id"), false);
            case "/folder/create":
                return state.createFolder(u, r.lng(0, "parent_id", "parentID", "parent_folder_id", "folder_id"),
                        r.raw("name"));
            case "/folder/update":
            case "/file/update":
                return state.update(u, r.needLong("id", "item_id", "file_id", "folder_id"), path.startsWith("/folder"),
                        r.raw("name"), r.raw("description"), r.has("tags") || r.params.containsKey("tags")
                                ? r.list("tags") : null);
            case "/file/upload": {
                Part p = r.files.get("file");
                if (p == null && !r.files.isEmpty()) {
                    p = r.files.values().iterator().next();
                }
                if (p == null) {
                    throw err(400, "unknown", "missing file part file");
                }
                String name = r.str("filename", "name");
                return state.upload(u, r.lng(0, "folder_id", "parent_id"), name != null ? name : p.filename, p.data);
            }
            case "/item/delete":
                state.delete(u, typedIds(r));
                return Json.ok();
            case "/item/trash_list":
                return state.trashList(u);
            case "/item/restore_from_trash":
                state.restore(u, typedIds(r), r.bool(false, "restore_all"), optLong(r, "recovery_folder_id"));
                return Json.ok();
            case "/item/delete_from_trash":
                state.deleteFromTrash(u, typedIds(r), r.bool(false, "clear_trash"));
                return Json.ok();
            case "/item/search":
                return state.search(u, r.str("search_string", "keywords", "query_words", "query"), page(r), limit(r, 20));
            case "/bookmark/get_list":
                return state.bookmarkList(u);
            case "/bookmark/add":
                return state.addBookmarks(u, typedIds(r));
            case "/bookmark/delete": {
                List<Long> ids = r.longs("frequently_used_item_ids", "frequently_used_item_id", "bookmark_id");
                state.removeBookmarks(u, ids.isEmpty() ? typedIds(r) : new ArrayList<String>(), ids);
                return Json.ok();
            }
            case "/file/versions":
                return state.versions(u, r.needLong("id", "file_id"));
            case "/file/representation_info":
                return state.representationInfo(u, optLong(r, "id", "file_id"), r.str("file_version_key"),
                        optLong(r, "file_version_id"), r.str("kind"));

            // ---------------------------------------------------------- shares
            case "/file/share":
            case "/folder/share":
                return state.share(u, r.needLong("id", "item_id"), path.startsWith("/folder"), r.str("access"),
                        optBool(r, "password_protected"), r.str("password"), r.raw("due_time"),
                        optBool(r, "disable_download"), r.longs("receiver_ids"), r.str("message", "description"));
            case "/file/send_share_link":
            case "/folder/send_share_link":
                return state.sendShareLink(u, r.needLong("id", "item_id"), path.startsWith("/folder"),
                        r.longs("receiver_ids", "user_ids"), r.str("message", "description"));
            case "/file/share_info":
            case "/folder/share_info":
                return state.shareInfo(u, r.needLong("id", "item_id"), path.startsWith("/folder"));
            case "/file/unshare":
            case "/folder/unshare":
                state.unshare(u, r.lng(0, "id", "item_id"), path.startsWith("/folder"), optLong(r, "share_link_id"));
                return Json.ok();
            case "/shared/show":
                return state.myShares(u);

            // ---------------------------------------------------------- comments and messages
            case "/file/comments":
                return state.commentList(u, itemId(r));
            case "/comment/create":
                return state.createComment(u, itemId(r), r.raw("content"), r.bool(false, "is_voice"),
                        (int) r.lng(0, "voice_length"), voice(r));
            case "/comment/delete":
                state.deleteComment(u, r.needLong("comment_id", "id"));
                return Json.ok();
            case "/comment/voice_download":
                return new Object[]{state.commentVoice(u, r.needLong("comment_id", "id")), "audio/ogg", null};
            case "/review/comment_list":
                return state.reviewCommentList(u, r.needLong("review_id"));
            case "/review_comment/create":
                return state.createReviewComment(u, r.needLong("review_id"), r.raw("content"), r.bool(false, "is_voice"),
                        (int) r.lng(0, "voice_length"), voice(r));
            case "/message/get_list":
                return state.messageList(u, r.str("type", "message_type"), page(r), limit(r, 20));
            case "/message/mark_read":
                return state.markRead(u, r.longs("message_ids", "message_id", "id"), r.bool(false, "mark_all_read"));
            case "/message/delete":
                return state.deleteMessages(u, r.longs("message_ids", "message_id", "id"));

            // ---------------------------------------------------------- collaborations
            case "/collab/invite":
                return state.invite(u, folderId(r), r.longs("user_ids", "invited_user_ids", "receiver_ids"),
                        r.longs("group_ids"), r.str("role", "collab_role"), r.str("invitation_message", "message"));
            case "/collab/invite_external_user_by_email":
                return state.inviteByEmail(u, folderId(r), r.list("emails", "email"), r.str("role", "collab_role"),
                        r.str("invitation_message", "message"));
            case "/collab/get":
                return state.collabInfo(u, r.needLong("collab_id", "id"));
            case "/collab/accept":
                return state.acceptCollab(u, r.needLong("collab_id", "id"));
            case "/collab/edit":
                return state.editCollab(u, r.needLong("collab_id", "id"), r.str("role", "collab_role"));
            case "/collab/delete":
                state.deleteCollab(u, r.needLong("collab_id", "id"));
                return Json.ok();
            case "/folder/get_collab_info_on_item":
                return state.collabOnItem(u, folderId(r));
            default:
                throw err(404, "resource_not_found", "no such path: " + r.path);
        }
    }

    private User optionalUser(Req r) {
        return r.token == null ? null : state.authenticate(r.token);
    }

    private static long itemId(Req r) {
        String typed = r.str("item_typed_id");
        if (typed != null) {
            return Json.parseLong(typed.substring(typed.indexOf('_') + 1), "item_typed_id");
        }
        return r.needLong("id", "file_id", "item_id");
    }

    /** A voice comment's audio: an uploaded part, or Base64 in a field. */
    private static byte[] voice(Req r) {
        Part vp = r.files.get("voice_data");
        if (vp != null) {
            return vp.data;
        }
        return r.has("voice_data") ? Base64.getDecoder().decode(r.str("voice_data")) : null;
    }

    private static long folderId(Req r) {
        String typed = r.str("item_typed_id");
        if (typed != null) {
            return Json.parseLong(typed.substring(typed.indexOf('_') + 1), "item_typed_id");
        }
        return r.needLong("id", "folder_id", "item_id");
    }
}
