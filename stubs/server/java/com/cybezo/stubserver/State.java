// Part of the stand-in for the app vendor's cloud server (see StubServer).
package com.cybezo.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.cybezo.stubserver.Json.err;

/**
 * The in-memory state of the server stand-in (enterprise, users, departments, groups, items with
 * their versions, shares, comments, reviews, messages, collaborations, bookmarks, sessions) and the
 * operations the requests perform on it. Every public operation holds the state's lock.
 */
class State {

    static final long TOKEN_LIFETIME = 24 * 3600;
    static final long GB = 1024L * 1024 * 1024;
    static final String[] OWNER_PERMS = {"item_preview", "item_view", "item_download", "item_upload",
            "item_delete", "item_share", "item_create_comment", "item_create_collab", "edit_properties",
            "item_restore", "permanent_delete"};
    static final String[] EDITOR_PERMS = {"item_preview", "item_view", "item_download", "item_upload",
            "item_delete", "item_share", "item_create_comment", "edit_properties", "item_restore"};
    static final Pattern BAD_NAME = Pattern.compile("[\\\\/:*?\"<>|']");

    static class Enterprise {
        long id;
        String name;
        boolean expired;
        int seats;
        String inviteLink;
        long inviteLinkCreatedAt;
    }

    static class User {
        long id;
        String name;
        String login;
        String email;
        String phone;
        String password;
        String pinyin;
        long enterpriseId;
        boolean admin;
        boolean demo;
        boolean demoUsed;
        boolean active = true;
        String picKey;
        byte[] pic;
        int trashPeriod = 30;
        long spaceTotal;
        long createdAt;
        /**
         * Real-name verification: what the user handed in, and how far it is.
         */
        String realName;
        String idNumber;
        String identityStatus;
    }

    static class Dept {
        long id;
        long enterpriseId;
        String name;
        long parentId;
        long directorId;
        long createdAt;
        List<Long> userIds = new ArrayList<Long>();
    }

    static class Group {
        long id;
        String name;
        long enterpriseId;
        List<Long> userIds = new ArrayList<Long>();
    }

    static class Version {
        long id;
        String key;
        String name;
        byte[] data;
        long createdAt;
        long updaterId;
        String remark;
    }

    static class Node {
        long id;
        boolean folder;
        String name;
        long parentId;
        long ownerId;
        long creatorId;
        long createdAt;
        long modifiedAt;
        String description;
        boolean inTrash;
        Long deletedAt;
        long deletedBy;
        List<Version> versions = new ArrayList<Version>();
        List<String> tags = new ArrayList<String>();

        Version current() {
            return versions.isEmpty() ? null : versions.get(versions.size() - 1);
        }
    }

    static class Link {
        long id;
        String unique;
        long itemId;
        long ownerId;
        String access = "open";
        String password;
        Long dueTime;
        boolean disableDownload;
        long createdAt;
        long modifiedAt;
        int viewCount;
        int downloadCount;
    }

    static class Comment {
        long id;
        long itemId;
        long userId;
        String content;
        boolean voice;
        int voiceLength;
        byte[] voiceData;
        long createdAt;
        /** The review the comment belongs to; 0 for a file's comment. */
        long reviewId;
    }

    /** A review of some files by some reviewers, as the web console starts one. */
    static class Review {
        long id;
        String name;
        long ownerId;
        List<Long> reviewerIds = new ArrayList<Long>();
        List<Long> itemIds = new ArrayList<Long>();
        Long dueTime;
        long createdAt;
    }

    static class Msg {
        long id;
        long receiverId;
        long senderId;
        String type;
        String objectTypedId;
        JSONObject content;
        String text;
        boolean read;
        boolean includeCurrentUser;
        long createdAt;
        Long reviewOwnerId;
    }

    static class Collab {
        long id;
        long folderId;
        long inviterId;
        long userId;
        long groupId;
        String role;
        int accepted;
        String message;
        long createdAt;
    }

    static class Bookmark {
        long id;
        long userId;
        long itemId;
        long createdAt;
    }

    static class Session {
        String token;
        String refresh;
        long userId;
        long expiresAt;
    }

    final Map<Long, Enterprise> enterprises = new LinkedHashMap<Long, Enterprise>();
    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<Long, Dept> depts = new LinkedHashMap<Long, Dept>();
    final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    final Map<Long, Node> nodes = new LinkedHashMap<Long, Node>();
    final Map<Long, Link> links = new LinkedHashMap<Long, Link>();
    final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
    final Map<Long, Review> reviews = new LinkedHashMap<Long, Review>();
    final Map<Long, Msg> messages = new LinkedHashMap<Long, Msg>();
    final Map<Long, Collab> collabs = new LinkedHashMap<Long, Collab>();
    final Map<Long, Bookmark> bookmarks = new LinkedHashMap<Long, Bookmark>();
    final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    final Map<String, Long> tagIds = new LinkedHashMap<String, Long>();
    final List<String> passwordResets = new ArrayList<String>();
    final Set<String> supportedVersions = new HashSet<String>();
    final Set<String> refusedVersions = new HashSet<String>();
    final SecureRandom random = new SecureRandom();
    long nextId = 1;
    String baseUrl = "";
    byte[] defaultPic;

    // ------------------------------------------------------------------ seed

    static State fromSeed() {
        InputStream in = State.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) {
            throw new IllegalStateException("class-path resource /stubserver/seed.json is missing");
        }
        try {
            try {
                State s = new State();
                s.load(JSON.parseObject(new String(Json.readAll(in), StandardCharsets.UTF_8)));
                return s;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load(JSONObject seed) {
        long t = now() - 30 * 24 * 3600;
        long maxId = 0;
        for (Object o : seed.getJSONArray("enterprises")) {
            JSONObject j = (JSONObject) o;
            Enterprise e = new Enterprise();
            e.id = j.getLongValue("id");
            e.name = j.getString("name");
            e.seats = j.getIntValue("seats");
            e.expired = j.getBooleanValue("expired");
            e.inviteLink = j.getString("invite_link");
            e.inviteLinkCreatedAt = t;
            enterprises.put(e.id, e);
            maxId = Math.max(maxId, e.id);
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = new User();
            u.id = j.getLongValue("id");
            u.name = j.getString("name");
            u.login = j.getString("login");
            u.email = j.getString("login");
            u.phone = j.getString("phone");
            u.password = j.getString("password");
            u.pinyin = j.getString("pinyin");
            u.enterpriseId = j.getLongValue("enterprise_id");
            u.admin = j.getBooleanValue("admin");
            u.demo = j.getBooleanValue("demo");
            u.active = !j.containsKey("active") || j.getBooleanValue("active");
            u.spaceTotal = (u.demo ? 1 : 10) * GB;
            u.createdAt = t;
            users.put(u.id, u);
            maxId = Math.max(maxId, u.id);
        }
        for (Object o : seed.getJSONArray("departments")) {
            JSONObject j = (JSONObject) o;
            Dept d = new Dept();
            d.id = j.getLongValue("id");
            d.name = j.getString("name");
            d.parentId = j.getLongValue("parent_id");
            d.enterpriseId = j.getLongValue("enterprise_id");
            d.directorId = userByLogin(j.getString("director")).id;
            d.createdAt = t;
            d.userIds.addAll(userIds(j.getJSONArray("members")));
            depts.put(d.id, d);
            maxId = Math.max(maxId, d.id);
        }
        for (Object o : seed.getJSONArray("groups")) {
            JSONObject j = (JSONObject) o;
            Group g = new Group();
            g.id = j.getLongValue("id");
            g.name = j.getString("name");
            g.enterpriseId = j.getLongValue("enterprise_id");
            g.userIds.addAll(userIds(j.getJSONArray("members")));
            groups.put(g.id, g);
            maxId = Math.max(maxId, g.id);
        }
        for (Object o : seed.getJSONArray("items")) {
            maxId = Math.max(maxId, ((JSONObject) o).getLongValue("id"));
        }
        nextId = maxId + 1;
        for (Object o : seed.getJSONArray("items")) {
            JSONObject j = (JSONObject) o;
            Node n = new Node();
            n.id = j.getLongValue("id");
            n.folder = "folder".equals(j.getString("type"));
            n.name = j.getString("name");
            n.parentId = j.getLongValue("parent_id");
            User owner = userByLogin(j.getString("owner"));
            n.ownerId = owner.id;
            n.creatorId = owner.id;
            n.createdAt = t;
            n.modifiedAt = t;
            n.description = j.getString("description");
            if (j.getJSONArray("tags") != null) {
                for (Object tag : j.getJSONArray("tags")) {
                    n.tags.add((String) tag);
                    tagId((String) tag);
                }
            }
            if (!n.folder) {
                addVersion(n, contentOf(j.getJSONObject("content")), owner.id, t, null);
            }
            nodes.put(n.id, n);
        }
        for (Object o : seed.getJSONArray("items")) {
            JSONObject j = (JSONObject) o;
            JSONArray cs = j.getJSONArray("collaborators");
            if (cs == null) {
                continue;
            }
            for (Object c : cs) {
                JSONObject cj = (JSONObject) c;
                Collab col = new Collab();
                col.id = nextId++;
                col.folderId = j.getLongValue("id");
                col.inviterId = nodes.get(col.folderId).ownerId;
                col.userId = cj.containsKey("user") ? userByLogin(cj.getString("user")).id : 0;
                col.groupId = cj.getLongValue("group");
                col.role = cj.getString("role");
                col.accepted = cj.getBooleanValue("accepted") ? 1 : 0;
                col.createdAt = t;
                collabs.put(col.id, col);
            }
        }
        JSONArray bms = seed.getJSONArray("bookmarks");
        if (bms != null) {
            for (Object o : bms) {
                JSONObject j = (JSONObject) o;
                addBookmark(userByLogin(j.getString("user")), nodes.get(j.getLongValue("item")));
            }
        }
        JSONArray cms = seed.getJSONArray("comments");
        if (cms != null) {
            for (Object o : cms) {
                JSONObject j = (JSONObject) o;
                createComment(userByLogin(j.getString("user")), j.getLongValue("item"), j.getString("content"), false, 0, null);
            }
        }
        JSONArray rvs = seed.getJSONArray("reviews");
        if (rvs != null) {
            for (Object o : rvs) {
                JSONObject j = (JSONObject) o;
                long id = createReview(userByLogin(j.getString("owner")), j.getString("name"),
                        j.getJSONArray("items").toJavaList(Long.class), userIds(j.getJSONArray("reviewers")), j.getLong("due_time"));
                for (Object c : j.getJSONArray("comments")) {
                    JSONObject cj = (JSONObject) c;
                    createReviewComment(userByLogin(cj.getString("user")), id, cj.getString("content"), false, 0, null);
                }
            }
        }
        defaultPic = Base64.getDecoder().decode(seed.getString("default_profile_pic"));
    }

    private byte[] contentOf(JSONObject c) {
        if (c.containsKey("text")) {
            return c.getString("text").getBytes(StandardCharsets.UTF_8);
        } else if (c.containsKey("base64")) {
            return Base64.getDecoder().decode(c.getString("base64"));
        } else if (c.containsKey("pdf_text")) {
            return pdf(c.getString("pdf_text"));
        }
        return new byte[0];
    }

    /**
     * A one-page PDF showing the given text (ASCII), with a correct cross-reference table.
     */
    static byte[] pdf(String text) {
        String esc = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 40 780 Td (" + esc + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R "
                        + "/Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
        }
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------------ basics

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    long tagId(String name) {
        Long id = tagIds.get(name);
        if (id == null) {
            id = (long) (tagIds.size() + 1);
            tagIds.put(name, id);
        }
        return id;
    }

    User userByLogin(String login) {
        for (User u : users.values()) {
            if (u.login.equalsIgnoreCase(login)) {
                return u;
            }
        }
        throw new IllegalArgumentException("no user " + login);
    }

    /** The ids of the users with these logins. */
    List<Long> userIds(Iterable<?> logins) {
        List<Long> ids = new ArrayList<Long>();
        for (Object login : logins) {
            ids.add(userByLogin((String) login).id);
        }
        return ids;
    }

    User findUser(String login) {
        if (login == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.login.equalsIgnoreCase(login.trim()) || (u.email != null && u.email.equalsIgnoreCase(login.trim()))
                    || (u.phone != null && u.phone.equals(login.trim()))) {
                return u;
            }
        }
        return null;
    }

    Enterprise enterpriseOf(User u) {
        return enterprises.get(u.enterpriseId);
    }

    boolean isEmail(String s) {
        return s != null && s.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    }

    static String kindOf(String name) {
        String ext = extension(name);
        if (ext.equals("pdf")) {
            return "pdf";
        }
        if (ext.matches("png|jpg|jpeg|gif|bmp")) {
            return "image";
        }
        if (ext.matches("txt|md|markdown|csv|tsv|xml|json|log|java|html|htm|css|js")) {
            return "text";
        }
        return "other";
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static String typedId(Node n) {
        return (n.folder ? "folder_" : "file_") + n.id;
    }

    // ------------------------------------------------------------------ access

    List<Node> ancestors(Node n) {
        List<Node> out = new ArrayList<Node>();
        Node cur = nodes.get(n.parentId);
        while (cur != null && out.size() < 100) {
            out.add(0, cur);
            cur = nodes.get(cur.parentId);
        }
        return out;
    }

    /**
     * True when neither the item nor a folder above it is in the trash.
     */
    boolean alive(Node n) {
        if (n.inTrash) {
            return false;
        }
        long pid = n.parentId;
        int guard = 0;
        while (pid != 0 && guard++ < 100) {
            Node p = nodes.get(pid);
            if (p == null || p.inTrash) {
                return false;
            }
            pid = p.parentId;
        }
        return true;
    }

    boolean inGroup(long groupId, long userId) {
        Group g = groups.get(groupId);
        return g != null && g.userIds.contains(userId);
    }

    /**
     * The collaboration through which the user reaches exactly this folder, or null.
     */
    Collab directCollab(User u, Node folder, boolean acceptedOnly) {
        for (Collab c : collabs.values()) {
            if (c.folderId == folder.id && (c.userId == u.id || (c.groupId != 0 && inGroup(c.groupId, u.id)))
                    && (!acceptedOnly || c.accepted == 1)) {
                return c;
            }
        }
        return null;
    }

    /**
     * "owner", the role of the nearest collaboration on the item or a folder above it, or null
     * when the user may not reach the item.
     */
    String role(User u, Node n) {
        if (n.ownerId == u.id) {
            return "owner";
        }
        Node cur = n;
        int guard = 0;
        while (cur != null && guard++ < 100) {
            if (cur.folder) {
                Collab c = directCollab(u, cur, true);
                if (c != null) {
                    return c.role;
                }
            }
            cur = nodes.get(cur.parentId);
        }
        return null;
    }

    static List<String> perms(String role) {
        List<String> out = new ArrayList<String>();
        if (role == null) {
            return out;
        }
        if ("owner".equals(role)) {
            Collections.addAll(out, OWNER_PERMS);
        } else if ("coowner".equals(role)) {
            Collections.addAll(out, EDITOR_PERMS);
            out.add("item_create_collab");
        } else if (role.contains("edit")) {
            Collections.addAll(out, EDITOR_PERMS);
        } else {
            if (role.contains("view")) {
                Collections.addAll(out, "item_preview", "item_view", "item_download", "item_create_comment");
            } else if (role.contains("preview")) {
                Collections.addAll(out, "item_preview", "item_create_comment");
            }
            if (role.contains("upload")) {
                out.add("item_upload");
            }
        }
        return out;
    }

    boolean can(User u, Node n, String perm) {
        return perms(role(u, n)).contains(perm);
    }

    /**
     * The item, when it exists, is not in the trash (unless allowed) and the user may reach it.
     */
    Node access(User u, long id, boolean allowTrash) {
        Node n = nodes.get(id);
        if (n == null || (!allowTrash && !alive(n))) {
            throw err(404, "resource_not_found", "文件不存在或已被删除");
        }
        if (role(u, n) == null && !(allowTrash && n.deletedBy == u.id)) {
            throw err(403, "resource_access_denied", "没有权限访问");
        }
        return n;
    }

    void need(User u, Node n, String perm) {
        if (!can(u, n, perm)) {
            throw err(403, "action_permission_denied", "没有权限进行此操作");
        }
    }

    /**
     * The folder an upload or a new folder goes into: 0 is the user's own root.
     */
    Node targetFolder(User u, long folderId) {
        if (folderId == 0) {
            return null;
        }
        Node f = access(u, folderId, false);
        if (!f.folder) {
            throw err(404, "resource_not_found", "文件夹不存在");
        }
        need(u, f, "item_upload");
        return f;
    }

    /**
     * The alive items whose parent is the given folder, as the user sees them; for 0 the user's
     * own root items plus the collaboration folders shared with the user.
     */
    List<Node> children(User u, long folderId) {
        List<Node> out = new ArrayList<Node>();
        for (Node n : nodes.values()) {
            if (n.inTrash) {
                continue;
            }
            if (folderId == 0) {
                if (n.parentId == 0 && n.ownerId == u.id) {
                    out.add(n);
                } else if (n.folder && n.ownerId != u.id && directCollab(u, n, true) != null && alive(n)) {
                    Node parent = nodes.get(n.parentId);
                    if (parent == null || role(u, parent) == null) {
                        out.add(n);
                    }
                }
            } else if (n.parentId == folderId) {
                out.add(n);
            }
        }
        return out;
    }

    long usedSpace(User u) {
        long sum = 0;
        for (Node n : nodes.values()) {
            if (n.ownerId == u.id) {
                for (Version v : n.versions) {
                    sum += v.data.length;
                }
            }
        }
        return sum;
    }

    long size(Node n) {
        if (!n.folder) {
            Version v = n.current();
            return v == null ? 0 : v.data.length;
        }
        long sum = 0;
        for (Node c : nodes.values()) {
            if (c.parentId == n.id && !c.inTrash) {
                sum += size(c);
            }
        }
        return sum;
    }

    Version addVersion(Node n, byte[] data, long updaterId, long time, String remark) {
        Version v = new Version();
        v.id = nextId++;
        v.key = randomHex(16);
        v.name = n.name;
        v.data = data;
        v.createdAt = time;
        v.updaterId = updaterId;
        v.remark = remark;
        n.versions.add(v);
        return v;
    }

    Version version(Node n, String key) {
        if (key == null) {
            return n.current();
        }
        for (Version v : n.versions) {
            if (v.key.equals(key)) {
                return v;
            }
        }
        throw err(404, "resource_not_found", "文件版本不存在");
    }

    Link linkOf(Node n) {
        for (Link l : links.values()) {
            if (l.itemId == n.id) {
                return l;
            }
        }
        return null;
    }

    Bookmark bookmarkOf(User u, Node n) {
        for (Bookmark b : bookmarks.values()) {
            if (b.userId == u.id && b.itemId == n.id) {
                return b;
            }
        }
        return null;
    }

    int commentCount(Node n) {
        int c = 0;
        for (Comment cm : comments.values()) {
            if (cm.itemId == n.id) {
                c++;
            }
        }
        return c;
    }

    boolean hasCollabs(Node n) {
        for (Collab c : collabs.values()) {
            if (c.folderId == n.id) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ JSON of entities

    JSONObject userJson(User u) {
        JSONObject o = new JSONObject(true);
        o.put("id", u.id);
        o.put("name", u.name);
        o.put("login", u.login);
        o.put("email", u.email);
        o.put("phone", u.phone);
        o.put("enterprise_id", u.enterpriseId);
        o.put("is_group", false);
        o.put("profile_pic_key", u.picKey == null ? "default" : u.picKey);
        o.put("name_first_letter", firstLetter(u));
        return o;
    }

    String firstLetter(User u) {
        String s = u.pinyin != null && u.pinyin.length() > 0 ? u.pinyin : u.name;
        return s == null || s.isEmpty() ? "#" : s.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    JSONObject contactJson(User u) {
        JSONObject o = userJson(u);
        Enterprise e = enterpriseOf(u);
        o.put("company_name", e == null ? null : e.name);
        o.put("full_name_pinyin", u.pinyin);
        o.put("is_active", u.active);
        o.put("is_phone_public", true);
        o.put("space_used", String.valueOf(usedSpace(u)));
        o.put("space_total", String.valueOf(u.spaceTotal));
        o.put("trash_period", u.trashPeriod);
        o.put("current_user_type", e == null ? "personal_user" : "enterprise_user");
        o.put("user_group", u.admin ? "admin" : "user");
        o.put("is_demo_user", u.demo);
        o.put("unread_message_count", unreadCount(u));
        return o;
    }

    JSONObject userInfoJson(User u) {
        JSONObject o = contactJson(u);
        Enterprise e = enterpriseOf(u);
        o.put("plan_id", e == null ? 1 : 3);
        o.put("can_invite", e != null && u.admin);
        o.put("department_visible", e != null);
        o.put("is_email_verified", true);
        o.put("is_phone_verified", u.phone != null);
        o.put("is_new_mobile_user", false);
        o.put("enterprise_admin_user_real_name_identity_status", u.identityStatus);
        JSONObject settings = new JSONObject(true);
        settings.put("is_audio_enabled", true);
        settings.put("is_video_enabled", true);
        o.put("enterprise_settings", settings);
        Dept root = rootDept(u.enterpriseId);
        if (root != null) {
            o.put("root_department", deptJson(root, false));
        }
        return o;
    }

    JSONObject groupJson(Group g) {
        JSONObject o = new JSONObject(true);
        o.put("id", g.id);
        o.put("name", g.name);
        o.put("is_group", true);
        o.put("enterprise_id", g.enterpriseId);
        o.put("user_count", g.userIds.size());
        o.put("name_first_letter", g.name.substring(0, 1).toUpperCase(Locale.ROOT));
        return o;
    }

    Dept rootDept(long enterpriseId) {
        for (Dept d : depts.values()) {
            if (d.parentId == 0 && enterpriseId != 0 && d.enterpriseId == enterpriseId) {
                return d;
            }
        }
        return null;
    }

    JSONObject deptJson(Dept d, boolean withChildren) {
        JSONObject o = new JSONObject(true);
        o.put("id", d.id);
        o.put("name", d.name);
        o.put("parent_id", d.parentId);
        o.put("is_group", false);
        StringBuilder path = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        List<Dept> chain = new ArrayList<Dept>();
        Dept cur = d;
        while (cur != null && chain.size() < 50) {
            chain.add(0, cur);
            cur = cur.parentId == 0 ? null : depts.get(cur.parentId);
        }
        for (Dept c : chain) {
            path.append(path.length() == 0 ? "" : ">").append(c.name);
            ids.append('/').append(c.id);
        }
        o.put("path", path.toString());
        o.put("path_ids", ids.toString());
        o.put("user_count", d.userIds.size());
        o.put("created", d.createdAt);
        o.put("collab_item_count", 0);
        User director = users.get(d.directorId);
        if (director != null) {
            o.put("director", userJson(director));
        }
        List<Dept> kids = new ArrayList<Dept>();
        for (Dept c : depts.values()) {
            if (c.parentId == d.id) {
                kids.add(c);
            }
        }
        o.put("has_children_departments", !kids.isEmpty());
        if (withChildren) {
            JSONArray arr = new JSONArray();
            for (Dept c : kids) {
                arr.add(deptJson(c, false));
            }
            o.put("children", arr);
        }
        return o;
    }

    JSONObject itemJson(Node n, User viewer) {
        JSONObject o = new JSONObject(true);
        String role = role(viewer, n);
        o.put("id", n.id);
        o.put("type", n.folder ? "folder" : "file");
        o.put("name", n.name);
        long parent = n.parentId;
        Node p = nodes.get(parent);
        if (p != null && role(viewer, p) == null) {
            parent = 0;
        }
        o.put("parent_folder_id", parent);
        o.put("parentID", parent);
        o.put("user_id", n.creatorId);
        User owner = users.get(n.ownerId);
        if (owner != null) {
            o.put("owned_by", userJson(owner));
        }
        o.put("size", size(n));
        o.put("created_at", n.createdAt);
        o.put("modified_at", n.modifiedAt);
        o.put("description", n.description == null ? "" : n.description);
        o.put("in_trash", n.inTrash);
        if (n.deletedAt != null) {
            o.put("deleted_at", n.deletedAt);
        }
        List<String> perms = perms(role);
        if (role == null && n.deletedBy == viewer.id) {
            perms.add("item_restore");
        }
        o.put("permissions", perms);
        Bookmark b = bookmarkOf(viewer, n);
        o.put("is_frequently_used_item", b != null);
        if (b != null) {
            o.put("frequently_used_item_id", b.id);
        }
        o.put("shared", linkOf(n) != null ? 1 : 0);
        JSONArray tags = new JSONArray();
        for (String t : n.tags) {
            JSONObject tj = new JSONObject(true);
            tj.put("id", tagId(t));
            tj.put("name", t);
            tags.add(tj);
        }
        o.put("tags", tags);
        o.put("copy_move_allowed", true);
        o.put("is_share_disabled", false);
        o.put("is_share_link_public_access_disabled", false);
        o.put("is_share_link_download_disabled", false);
        if (n.folder) {
            boolean owned = n.ownerId == viewer.id && hasCollabs(n);
            boolean invited = n.ownerId != viewer.id && directCollab(viewer, n, true) != null;
            o.put("is_owned_collab_folder", owned);
            o.put("is_invited_collab_folder", invited);
            o.put("is_external_collab_folder", invited && owner != null && owner.enterpriseId != viewer.enterpriseId);
        } else {
            Version v = n.current();
            String kind = kindOf(n.name);
            o.put("file_version_key", v == null ? null : v.key);
            o.put("file_version_id", v == null ? null : v.id);
            o.put("extension_category", "pdf".equals(kind) ? "document" : kind);
            if ("pdf".equals(kind)) {
                o.put("preview_category", "pdf");
            } else if ("image".equals(kind)) {
                o.put("preview_category", "image");
            }
            o.put("small_thumbnail_generated", "image".equals(kind));
            o.put("median_thumbnail_generated", "image".equals(kind));
            o.put("comments_count", commentCount(n));
            o.put("is_deleted", false);
        }
        return o;
    }

    JSONObject linkJson(Link l, User viewer, boolean hasAccess) {
        JSONObject o = new JSONObject(true);
        o.put("id", l.id);
        o.put("unique_name", l.unique);
        o.put("access", l.access);
        o.put("due_time", l.dueTime == null ? null : String.valueOf(l.dueTime));
        o.put("password_protected", l.password != null);
        o.put("disable_download", l.disableDownload);
        o.put("created_at", l.createdAt);
        o.put("modified_at", l.modifiedAt);
        o.put("view_count", l.viewCount);
        o.put("download_count_total", l.downloadCount);
        o.put("download_limit", false);
        o.put("is_sharelink_download_limited", false);
        o.put("has_access_already", hasAccess);
        o.put("url", baseUrl + "/s/" + l.unique);
        Node n = nodes.get(l.itemId);
        if (n != null && hasAccess) {
            User owner = users.get(l.ownerId);
            JSONObject item = itemJson(n, viewer != null ? viewer : owner);
            if (viewer != null && role(viewer, n) == null) {
                // A visitor of the link may preview it, and download it unless the link forbids that.
                List<String> perms = new ArrayList<String>();
                Collections.addAll(perms, "item_preview", "item_view");
                if (!l.disableDownload) {
                    perms.add("item_download");
                }
                item.put("permissions", perms);
            }
            o.put("item", item);
            o.put("owner", owner == null ? null : userJson(owner));
        }
        return o;
    }

    JSONObject msgJson(Msg m) {
        JSONObject o = new JSONObject(true);
        o.put("id", m.id);
        o.put("type", m.type);
        o.put("object_typed_id", m.objectTypedId);
        o.put("message_content", m.content);
        o.put("content", m.text);
        User sender = users.get(m.senderId);
        if (sender != null) {
            o.put("user", userJson(sender));
            o.put("sender_name", sender.name);
            o.put("sender_full_name", sender.name);
        }
        o.put("unread", !m.read);
        o.put("is_read", m.read);
        o.put("unread_count", m.read ? 0 : 1);
        o.put("include_current_user", m.includeCurrentUser);
        o.put("review_owner_id", m.reviewOwnerId);
        o.put("created_at", m.createdAt);
        o.put("modified_at", m.createdAt);
        return o;
    }

    JSONObject commentJson(Comment c) {
        JSONObject o = new JSONObject(true);
        User u = users.get(c.userId);
        Node n = nodes.get(c.itemId);
        o.put("id", c.id);
        o.put("item_id", c.itemId);
        o.put("item_typed_id", n == null ? null : typedId(n));
        o.put("item_name", n == null ? null : n.name);
        o.put("user", u == null ? null : userJson(u));
        o.put("user_full_name", u == null ? null : u.name);
        o.put("content", c.content);
        o.put("is_voice", c.voice);
        o.put("voice_length", c.voiceLength);
        o.put("created_at", c.createdAt);
        return o;
    }

    JSONObject collaberJson(Collab c, Node folder, User viewer) {
        JSONObject o = new JSONObject(true);
        o.put("id", c.id);
        if (c.groupId != 0) {
            Group g = groups.get(c.groupId);
            o.put("user", g == null ? null : groupJson(g));
            o.put("current_user", g != null && g.userIds.contains(viewer.id));
        } else {
            User u = users.get(c.userId);
            o.put("user", u == null ? null : contactJson(u));
            o.put("current_user", c.userId == viewer.id);
        }
        o.put("final_role", c.role);
        o.put("role", c.role);
        o.put("accepted", c.accepted == 1);
        o.put("accepted_state", c.accepted);
        o.put("is_department", false);
        return o;
    }

    // ------------------------------------------------------------------ sessions and versions

    synchronized void checkVersion(String version) {
        if (version == null) {
            return;
        }
        if (refusedVersions.contains(version) || (!supportedVersions.isEmpty() && !supportedVersions.contains(version))) {
            throw err(403, "unsupported_app_version", "当前版本已不再支持，请升级到最新版本");
        }
    }

    synchronized User authenticate(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null || !users.containsKey(s.userId)) {
            throw err(401, "authentication_failed", "请重新登录");
        }
        if (s.expiresAt <= now()) {
            throw err(401, "auth_token_expired", "登录已过期");
        }
        User u = users.get(s.userId);
        checkEnterprise(u);
        return u;
    }

    void checkEnterprise(User u) {
        Enterprise e = enterpriseOf(u);
        if (e != null && e.expired) {
            throw err(403, "enterprise_expired", "企业帐号已过期，请联系管理员续费");
        }
    }

    JSONObject newSession(User u) {
        Session s = new Session();
        s.token = randomHex(20);
        s.refresh = randomHex(20);
        s.userId = u.id;
        s.expiresAt = now() + TOKEN_LIFETIME;
        sessions.put(s.token, s);
        JSONObject o = Json.ok();
        o.put("auth_token", s.token);
        o.put("refresh_token", s.refresh);
        o.put("expires_at", s.expiresAt);
        o.put("user", userInfoJson(u));
        return o;
    }

    /**
     * A wrong login or password is invalid_password: authentication_failed means a session the
     * server no longer accepts, which signs the app out.
     */
    synchronized JSONObject login(String login, String password) {
        User u = findUser(login);
        if (u == null || !u.active) {
            throw err(401, "invalid_password", "帐号或密码错误");
        }
        if (password == null || password.isEmpty()) {
            if (!u.demo) {
                throw err(401, "invalid_password", "帐号或密码错误");
            }
        } else if (!password.equals(u.password)) {
            throw err(401, "invalid_password", "帐号或密码错误");
        }
        checkEnterprise(u);
        return newSession(u);
    }

    synchronized JSONObject refresh(String refreshToken) {
        Session found = null;
        for (Session s : sessions.values()) {
            if (s.refresh.equals(refreshToken)) {
                found = s;
            }
        }
        if (found == null || !users.containsKey(found.userId)) {
            throw err(401, "authentication_failed", "请重新登录");
        }
        sessions.remove(found.token);
        User u = users.get(found.userId);
        checkEnterprise(u);
        return newSession(u);
    }

    synchronized void logout(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    synchronized void expireAllTokens() {
        for (Session s : sessions.values()) {
            s.expiresAt = now() - 1;
        }
    }

    synchronized JSONObject fetchDemoUser() {
        User demo = null;
        for (User u : users.values()) {
            if (u.demo && !u.demoUsed) {
                demo = u;
                break;
            }
        }
        if (demo == null) {
            User template = null;
            for (User u : users.values()) {
                if (u.demo) {
                    template = u;
                }
            }
            demo = new User();
            demo.id = nextId++;
            demo.name = "体验用户" + demo.id;
            demo.login = "demo" + demo.id + "@demo.cybezo.test";
            demo.email = demo.login;
            demo.demo = true;
            demo.enterpriseId = template == null ? 0 : template.enterpriseId;
            demo.spaceTotal = GB;
            demo.createdAt = now();
            users.put(demo.id, demo);
        }
        demo.demoUsed = true;
        JSONObject o = Json.ok();
        o.put("user", contactJson(demo));
        return o;
    }

    void checkPersonFields(String email, String password, String name, String phone) {
        if (email != null && !isEmail(email)) {
            throw err(400, "invalid_email", "请输入有效的邮箱");
        }
        if (password != null && (password.length() < 6 || !password.equals(password.trim()))) {
            throw err(400, "invalid_password", "密码至少6位，首尾不能有空格");
        }
        if (name != null && (name.trim().isEmpty() || BAD_NAME.matcher(name).find())) {
            throw err(400, "invalid_user_name", "姓名不能包含以下字符/?:*“‘><");
        }
        if (phone != null && !phone.isEmpty() && !phone.matches("^1\\d{10}$")) {
            throw err(400, "incorrect_mobile_number", "请输入有效的手机号");
        }
    }

    synchronized JSONObject register(String email, String password, String name, String phone, String company) {
        if (email == null || !isEmail(email)) {
            throw err(400, "invalid_email", "请输入有效的邮箱");
        }
        if (findUser(email) != null) {
            throw err(400, "invalid_email", "该邮箱已被注册");
        }
        if (password == null) {
            throw err(400, "invalid_password", "请输入密码");
        }
        checkPersonFields(email, password, name == null ? "" : name, phone);
        if (company != null && !company.isEmpty() && BAD_NAME.matcher(company).find()) {
            throw err(400, "invalid_enterprise_name", "企业名称不能包含以下字符/?:*“‘><");
        }
        User u = new User();
        u.id = nextId++;
        u.name = name.trim();
        u.login = email.trim();
        u.email = u.login;
        u.phone = phone == null || phone.isEmpty() ? null : phone;
        u.password = password;
        u.spaceTotal = 10 * GB;
        u.createdAt = now();
        if (company != null && !company.trim().isEmpty()) {
            Enterprise e = new Enterprise();
            e.id = nextId++;
            e.name = company.trim();
            e.seats = 10;
            enterprises.put(e.id, e);
            u.enterpriseId = e.id;
            u.admin = true;
            Dept d = new Dept();
            d.id = nextId++;
            d.name = e.name;
            d.enterpriseId = e.id;
            d.directorId = u.id;
            d.createdAt = now();
            d.userIds.add(u.id);
            depts.put(d.id, d);
        }
        users.put(u.id, u);
        JSONObject o = Json.ok();
        o.put("user", contactJson(u));
        return o;
    }

    synchronized void forgetPassword(String email) {
        if (email == null || !isEmail(email)) {
            throw err(400, "invalid_email", "请输入有效的邮箱");
        }
        if (findUser(email) == null) {
            throw err(404, "resource_not_found", "该邮箱未注册");
        }
        passwordResets.add(email);
    }

    // ------------------------------------------------------------------ user, contacts, enterprise

    synchronized JSONObject editUser(User u, String name, String phone, String password) {
        checkPersonFields(null, password, name, phone);
        if (name != null) {
            u.name = name.trim();
        }
        if (phone != null) {
            u.phone = phone.isEmpty() ? null : phone;
        }
        if (password != null) {
            u.password = password;
        }
        JSONObject o = Json.ok();
        o.put("user", userInfoJson(u));
        return o;
    }

    /**
     * Takes a real-name verification request (the name, the ID card number and the face image);
     * it waits for review, in_verification, until someone decides it.
     */
    synchronized JSONObject submitIdentity(User u, String name, String idNumber, String faceImage) {
        if (name == null || name.trim().isEmpty() || idNumber == null || !idNumber.matches("^\\d{17}[\\dXx]$")
                || faceImage == null || faceImage.isEmpty()) {
            throw err(400, "invalid_request_data", "请填写正确的姓名和身份证号");
        }
        u.realName = name.trim();
        u.idNumber = idNumber;
        u.identityStatus = "in_verification";
        JSONObject o = Json.ok();
        o.put("user", userInfoJson(u));
        return o;
    }

    synchronized JSONObject accountInfo(User u) {
        JSONObject o = Json.ok();
        o.put("user", userInfoJson(u));
        return o;
    }

    synchronized String setPicture(User u, byte[] data) {
        u.pic = data;
        u.picKey = randomHex(8);
        return u.picKey;
    }

    synchronized byte[] picture(long userId) {
        User u = users.get(userId);
        if (u == null) {
            throw err(404, "resource_not_found", "用户不存在");
        }
        return u.pic != null ? u.pic : defaultPic;
    }

    boolean matches(String text, String q) {
        return text != null && q != null && text.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    synchronized JSONObject contacts(User u, boolean includeGroups, boolean excludeInactive, String search,
                                     int page, int limit) {
        List<User> list = new ArrayList<User>();
        for (User c : users.values()) {
            boolean sameEnterprise = u.enterpriseId != 0 && c.enterpriseId == u.enterpriseId;
            if (!sameEnterprise && c.id != u.id) {
                continue;
            }
            if (excludeInactive && !c.active) {
                continue;
            }
            if (search != null && !(matches(c.name, search) || matches(c.login, search) || matches(c.pinyin, search)
                    || matches(c.phone, search))) {
                continue;
            }
            list.add(c);
        }
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return firstLetter(a).compareTo(firstLetter(b)) != 0 ? firstLetter(a).compareTo(firstLetter(b))
                        : Long.compare(a.id, b.id);
            }
        });
        int from = Math.min(list.size(), (page - 1) * limit);
        int to = Math.min(list.size(), from + limit);
        JSONObject o = Json.ok();
        JSONArray arr = new JSONArray();
        for (User c : list.subList(from, to)) {
            arr.add(contactJson(c));
        }
        o.put("contacts", arr);
        o.put("contacts_count", list.size());
        JSONArray gs = new JSONArray();
        if (includeGroups) {
            for (Group g : groups.values()) {
                if (g.enterpriseId == u.enterpriseId && u.enterpriseId != 0 && (search == null || matches(g.name, search))) {
                    gs.add(groupJson(g));
                }
            }
        }
        o.put("groups", gs);
        o.put("groups_count", gs.size());
        o.put("page_number", page);
        o.put("page_count", Math.max(1, (list.size() + limit - 1) / limit));
        return o;
    }

    synchronized JSONObject userDetail(User u, long id) {
        User c = users.get(id);
        if (c == null || (c.enterpriseId != u.enterpriseId && c.id != u.id)) {
            throw err(404, "resource_not_found", "用户不存在");
        }
        JSONObject user = contactJson(c);
        Dept root = rootDept(c.enterpriseId);
        user.put("department_visible", root != null);
        if (root != null) {
            user.put("root_department", deptJson(root, false));
        }
        JSONArray ds = new JSONArray();
        for (Dept d : depts.values()) {
            if (d.userIds.contains(c.id)) {
                ds.add(deptJson(d, false));
            }
        }
        user.put("departments", ds);
        user.put("delete_allowed", u.admin && c.id != u.id);
        JSONObject o = Json.ok();
        o.put("user", user);
        return o;
    }

    synchronized JSONObject departmentList(User u, String search, int page, int limit) {
        List<Dept> list = new ArrayList<Dept>();
        for (Dept d : depts.values()) {
            if (u.enterpriseId != 0 && d.enterpriseId == u.enterpriseId && (search == null || matches(d.name, search))) {
                list.add(d);
            }
        }
        int from = Math.min(list.size(), (page - 1) * limit);
        int to = Math.min(list.size(), from + limit);
        JSONArray arr = new JSONArray();
        for (Dept d : list.subList(from, to)) {
            arr.add(deptJson(d, false));
        }
        JSONObject o = Json.ok();
        o.put("departments", arr);
        o.put("page_number", page);
        o.put("page_count", Math.max(1, (list.size() + limit - 1) / limit));
        return o;
    }

    synchronized JSONObject department(User u, long id) {
        Dept d = id == 0 ? rootDept(u.enterpriseId) : depts.get(id);
        if (d == null || rootDept(u.enterpriseId) == null) {
            throw err(404, "department_not_found", "部门不存在");
        }
        JSONObject o = Json.ok();
        o.put("department", deptJson(d, true));
        JSONArray us = new JSONArray();
        for (Long uid : d.userIds) {
            User m = users.get(uid);
            if (m != null) {
                us.add(contactJson(m));
            }
        }
        o.put("users", us);
        o.put("contacts", us);
        return o;
    }

    synchronized JSONObject inviteLink(User u) {
        Enterprise e = enterpriseOf(u);
        if (e == null) {
            throw err(403, "action_permission_denied", "个人用户不能邀请同事");
        }
        if (e.inviteLink == null) {
            throw err(404, "invite_link_not_exist", "邀请链接不存在");
        }
        int active = 0;
        for (User c : users.values()) {
            if (c.enterpriseId == e.id && c.active) {
                active++;
            }
        }
        if (active >= e.seats) {
            throw err(403, "enterprise_seats_used_up", "企业帐号人数已满，请联系管理员扩容");
        }
        JSONObject link = new JSONObject(true);
        link.put("unique_name", e.inviteLink);
        link.put("url", baseUrl + "/invite/" + e.inviteLink);
        link.put("enterprise_id", e.id);
        link.put("enterprise_name", e.name);
        link.put("created_at", e.inviteLinkCreatedAt);
        JSONObject o = Json.ok();
        o.putAll(link);
        o.put("invite_link", link);
        return o;
    }

    synchronized JSONObject inviteUsers(User u, List<String> emails) {
        Enterprise e = enterpriseOf(u);
        if (e == null || !u.admin) {
            throw err(403, "action_permission_denied", "没有权限邀请同事");
        }
        JSONArray invited = new JSONArray();
        for (String email : emails) {
            if (!isEmail(email)) {
                throw err(400, "invalid_email", "请输入有效的邮箱: " + email);
            }
            if (findUser(email) != null) {
                continue;
            }
            int count = 0;
            for (User c : users.values()) {
                if (c.enterpriseId == e.id) {
                    count++;
                }
            }
            if (count >= e.seats) {
                throw err(403, "enterprise_seats_used_up", "企业帐号人数已满");
            }
            User c = new User();
            c.id = nextId++;
            c.login = email;
            c.email = email;
            c.name = email.substring(0, email.indexOf('@'));
            c.enterpriseId = e.id;
            c.active = false;
            c.spaceTotal = 10 * GB;
            c.createdAt = now();
            users.put(c.id, c);
            Dept root = rootDept(e.id);
            if (root != null) {
                root.userIds.add(c.id);
            }
            invited.add(contactJson(c));
        }
        JSONObject o = Json.ok();
        o.put("users", invited);
        return o;
    }

    synchronized void removeUsers(User u, List<Long> ids, boolean onlyInactive) {
        if (!u.admin) {
            throw err(403, "action_permission_denied", "没有权限进行此操作");
        }
        for (Long id : ids) {
            User c = users.get(id);
            if (c == null || c.enterpriseId != u.enterpriseId) {
                throw err(404, "resource_not_found", "用户不存在");
            }
            if (c.id == u.id || (onlyInactive && c.active)) {
                throw err(403, "action_permission_denied", "没有权限进行此操作");
            }
            users.remove(id);
            for (Dept d : depts.values()) {
                d.userIds.remove(id);
            }
            for (Group g : groups.values()) {
                g.userIds.remove(id);
            }
            for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
                if (it.next().userId == id) {
                    it.remove();
                }
            }
        }
    }

    // ------------------------------------------------------------------ folders and items

    Comparator<Node> order(final String sortBy, final String direction) {
        return new Comparator<Node>() {
            @Override
            public int compare(Node a, Node b) {
                if (a.folder != b.folder) {
                    return a.folder ? -1 : 1;
                }
                int c;
                if ("date".equals(sortBy) || "modified_at".equals(sortBy)) {
                    c = Long.compare(a.modifiedAt, b.modifiedAt);
                } else if ("size".equals(sortBy)) {
                    c = Long.compare(size(a), size(b));
                } else {
                    c = a.name.compareToIgnoreCase(b.name);
                }
                if (c == 0) {
                    c = Long.compare(a.id, b.id);
                }
                return "desc".equalsIgnoreCase(direction) ? -c : c;
            }
        };
    }

    JSONArray pathJson(Node n, User u) {
        JSONArray path = new JSONArray();
        for (Node a : ancestors(n)) {
            if (role(u, a) != null) {
                path.add(itemJson(a, u));
            }
        }
        return path;
    }

    synchronized JSONObject folderChildren(User u, long folderId, int offset, int limit, String sortBy, String dir) {
        return folderChildren(u, folderId, offset, limit, sortBy, dir, null);
    }

    /**
     * filter "own": only the children the user created (the personal files); "collab": at the
     * root only the collaboration folders others invited the user to, below it every child.
     */
    synchronized JSONObject folderChildren(User u, long folderId, int offset, int limit, String sortBy, String dir,
                                           String filter) {
        JSONObject o = Json.ok();
        if (folderId != 0) {
            Node f = access(u, folderId, false);
            if (!f.folder) {
                throw err(404, "resource_not_found", "文件夹不存在");
            }
            JSONObject fj = itemJson(f, u);
            o.put("folder", fj);
            o.put("path", pathJson(f, u));
            o.put("is_owned_collab_folder", fj.get("is_owned_collab_folder"));
            o.put("is_invited_collab_folder", fj.get("is_invited_collab_folder"));
            o.put("is_external_collab_folder", fj.get("is_external_collab_folder"));
        } else {
            JSONObject root = new JSONObject(true);
            root.put("id", 0);
            root.put("type", "folder");
            root.put("name", "全部文件");
            root.put("permissions", perms("owner"));
            o.put("folder", root);
            o.put("path", new JSONArray());
        }
        List<Node> kids = children(u, folderId);
        for (Iterator<Node> it = kids.iterator(); it.hasNext(); ) {
            Node n = it.next();
            if ("own".equals(filter) && n.creatorId != u.id
                    || "collab".equals(filter) && folderId == 0
                    && !(n.folder && n.ownerId != u.id && directCollab(u, n, true) != null)) {
                it.remove();
            }
        }
        Collections.sort(kids, order(sortBy, dir));
        int from = Math.min(kids.size(), Math.max(0, offset));
        int to = Math.min(kids.size(), from + limit);
        JSONArray items = new JSONArray();
        for (Node n : kids.subList(from, to)) {
            items.add(itemJson(n, u));
        }
        o.put("items", items);
        o.put("item_count", kids.size());
        o.put("children_count", kids.size());
        o.put("offset", from);
        o.put("limit", limit);
        return o;
    }

    synchronized JSONObject directChildFolders(User u, long folderId) {
        if (folderId != 0) {
            access(u, folderId, false);
        }
        JSONArray arr = new JSONArray();
        List<Node> kids = children(u, folderId);
        Collections.sort(kids, order("name", "asc"));
        for (Node n : kids) {
            if (n.folder) {
                arr.add(itemJson(n, u));
            }
        }
        JSONObject o = Json.ok();
        o.put("children_folders", arr);
        return o;
    }

    synchronized JSONObject info(User u, long id, boolean folder) {
        Node n = access(u, id, false);
        if (n.folder != folder) {
            throw err(404, "resource_not_found", "文件不存在或已被删除");
        }
        JSONObject o = Json.ok();
        o.putAll(itemJson(n, u));
        o.put("path", pathJson(n, u));
        Node parent = nodes.get(n.parentId);
        if (parent != null && role(u, parent) != null) {
            o.put("parent", itemJson(parent, u));
        }
        Link l = linkOf(n);
        if (l != null) {
            o.put("shared_link", linkJson(l, u, true));
        }
        if (folder) {
            JSONObject children = folderChildren(u, id, 0, Integer.MAX_VALUE, "name", "asc");
            JSONObject c = new JSONObject(true);
            c.put("items", children.get("items"));
            c.put("item_count", children.get("item_count"));
            o.put("children", c);
        }
        o.put("item", itemJson(n, u));
        return o;
    }

    void checkItemName(String name) {
        if (name == null || name.trim().isEmpty() || BAD_NAME.matcher(name).find()) {
            throw err(400, "invalid_item_name", "名称不能为空，也不能包含以下字符\\/:*?\"<>|'");
        }
    }

    Node sameName(long parentId, long ownerId, String name, Node except) {
        for (Node n : nodes.values()) {
            if (n != except && n.parentId == parentId && !n.inTrash && n.name.equalsIgnoreCase(name)
                    && (parentId != 0 || n.ownerId == ownerId)) {
                return n;
            }
        }
        return null;
    }

    synchronized JSONObject createFolder(User u, long parentId, String name) {
        checkItemName(name);
        Node parent = targetFolder(u, parentId);
        long owner = parent == null ? u.id : parent.ownerId;
        if (sameName(parentId, owner, name.trim(), null) != null) {
            throw err(409, "item_name_in_use", "已存在同名文件或文件夹");
        }
        Node n = new Node();
        n.id = nextId++;
        n.folder = true;
        n.name = name.trim();
        n.parentId = parentId;
        n.ownerId = owner;
        n.creatorId = u.id;
        n.createdAt = now();
        n.modifiedAt = n.createdAt;
        nodes.put(n.id, n);
        JSONObject o = Json.ok();
        o.putAll(itemJson(n, u));
        return o;
    }

    synchronized JSONObject update(User u, long id, boolean folder, String name, String description, List<String> tags) {
        Node n = access(u, id, false);
        if (n.folder != folder) {
            throw err(404, "resource_not_found", "文件不存在或已被删除");
        }
        need(u, n, "edit_properties");
        if (name != null && !name.equals(n.name)) {
            checkItemName(name);
            if (sameName(n.parentId, n.ownerId, name.trim(), n) != null) {
                throw err(409, "item_name_in_use", "已存在同名文件或文件夹");
            }
            n.name = name.trim();
        }
        if (description != null) {
            n.description = description;
        }
        if (tags != null) {
            n.tags.clear();
            for (String t : tags) {
                if (!n.tags.contains(t)) {
                    n.tags.add(t);
                    tagId(t);
                }
            }
        }
        n.modifiedAt = now();
        JSONObject o = Json.ok();
        o.putAll(itemJson(n, u));
        return o;
    }

    synchronized JSONObject upload(User u, long folderId, String filename, byte[] data) {
        checkItemName(filename);
        Node parent = targetFolder(u, folderId);
        long ownerId = parent == null ? u.id : parent.ownerId;
        User owner = users.get(ownerId);
        if (owner != null && usedSpace(owner) + data.length > owner.spaceTotal) {
            throw err(403, "exceed_user_space_limit", "空间已满");
        }
        Node n = sameName(folderId, ownerId, filename, null);
        if (n != null && n.folder) {
            throw err(409, "item_name_in_use", "已存在同名文件夹");
        }
        long t = now();
        if (n == null) {
            n = new Node();
            n.id = nextId++;
            n.name = filename;
            n.parentId = folderId;
            n.ownerId = ownerId;
            n.creatorId = u.id;
            n.createdAt = t;
            nodes.put(n.id, n);
        }
        n.modifiedAt = t;
        addVersion(n, data, u.id, t, null);
        JSONObject o = Json.ok();
        o.putAll(itemJson(n, u));
        return o;
    }

    Node typed(User u, String typedId, boolean allowTrash) {
        String s = typedId.trim();
        long id;
        if (s.startsWith("file_") || s.startsWith("folder_")) {
            id = Json.parseLong(s.substring(s.indexOf('_') + 1), "item_typed_id");
        } else {
            id = Json.parseLong(s, "item_typed_id");
        }
        Node n = access(u, id, allowTrash);
        if ((s.startsWith("file_") && n.folder) || (s.startsWith("folder_") && !n.folder)) {
            throw err(404, "resource_not_found", "文件不存在或已被删除");
        }
        return n;
    }

    synchronized void delete(User u, List<String> typedIds) {
        List<Node> list = new ArrayList<Node>();
        for (String t : typedIds) {
            Node n = typed(u, t, false);
            need(u, n, "item_delete");
            list.add(n);
        }
        for (Node n : list) {
            n.inTrash = true;
            n.deletedAt = now();
            n.deletedBy = u.id;
        }
    }

    boolean trashVisible(User u, Node n) {
        return n.inTrash && (n.ownerId == u.id || n.deletedBy == u.id);
    }

    synchronized JSONObject trashList(User u) {
        List<Node> list = new ArrayList<Node>();
        for (Node n : nodes.values()) {
            if (trashVisible(u, n)) {
                list.add(n);
            }
        }
        Collections.sort(list, new Comparator<Node>() {
            @Override
            public int compare(Node a, Node b) {
                return Long.compare(b.deletedAt == null ? 0 : b.deletedAt, a.deletedAt == null ? 0 : a.deletedAt);
            }
        });
        JSONArray arr = new JSONArray();
        for (Node n : list) {
            arr.add(itemJson(n, u));
        }
        JSONObject o = Json.ok();
        o.put("items", arr);
        o.put("item_count", arr.size());
        return o;
    }

    List<Node> trashTargets(User u, List<String> typedIds, boolean all) {
        List<Node> list = new ArrayList<Node>();
        if (all) {
            for (Node n : nodes.values()) {
                if (trashVisible(u, n)) {
                    list.add(n);
                }
            }
            return list;
        }
        for (String t : typedIds) {
            Node n = typed(u, t, true);
            if (!trashVisible(u, n)) {
                throw err(404, "resource_not_found", "回收站中没有该文件");
            }
            list.add(n);
        }
        return list;
    }

    synchronized void restore(User u, List<String> typedIds, boolean all, Long recoveryFolderId) {
        List<Node> list = trashTargets(u, typedIds, all);
        if (recoveryFolderId != null && recoveryFolderId != 0) {
            targetFolder(u, recoveryFolderId);
        }
        for (Node n : list) {
            Node p = nodes.get(n.parentId);
            boolean parentMissing = n.parentId != 0 && (p == null || !alive(p));
            if (parentMissing && recoveryFolderId == null && !all) {
                throw err(409, "item_parent_missing", "上级文件夹不存在");
            }
        }
        for (Node n : list) {
            Node p = nodes.get(n.parentId);
            if (recoveryFolderId != null || (n.parentId != 0 && (p == null || !alive(p)))) {
                n.parentId = recoveryFolderId == null ? 0 : recoveryFolderId;
                if (n.parentId == 0) {
                    n.ownerId = n.ownerId == 0 ? u.id : n.ownerId;
                }
            }
            n.inTrash = false;
            n.deletedAt = null;
            n.deletedBy = 0;
        }
    }

    void removeTree(Node n) {
        List<Node> kids = new ArrayList<Node>();
        for (Node c : nodes.values()) {
            if (c.parentId == n.id) {
                kids.add(c);
            }
        }
        for (Node c : kids) {
            removeTree(c);
        }
        nodes.remove(n.id);
        for (Iterator<Link> it = links.values().iterator(); it.hasNext(); ) {
            if (it.next().itemId == n.id) {
                it.remove();
            }
        }
        for (Iterator<Bookmark> it = bookmarks.values().iterator(); it.hasNext(); ) {
            if (it.next().itemId == n.id) {
                it.remove();
            }
        }
        for (Iterator<Comment> it = comments.values().iterator(); it.hasNext(); ) {
            if (it.next().itemId == n.id) {
                it.remove();
            }
        }
        for (Iterator<Collab> it = collabs.values().iterator(); it.hasNext(); ) {
            if (it.next().folderId == n.id) {
                it.remove();
            }
        }
    }

    synchronized void deleteFromTrash(User u, List<String> typedIds, boolean all) {
        for (Node n : trashTargets(u, typedIds, all)) {
            removeTree(n);
        }
    }

    // ------------------------------------------------------------------ bookmarks

    synchronized long addBookmark(User u, Node n) {
        Bookmark b = bookmarkOf(u, n);
        if (b == null) {
            b = new Bookmark();
            b.id = nextId++;
            b.userId = u.id;
            b.itemId = n.id;
            b.createdAt = now();
            bookmarks.put(b.id, b);
        }
        return b.id;
    }

    synchronized JSONObject addBookmarks(User u, List<String> typedIds) {
        JSONObject o = Json.ok();
        JSONArray ids = new JSONArray();
        for (String t : typedIds) {
            ids.add(addBookmark(u, typed(u, t, false)));
        }
        o.put("frequently_used_item_ids", ids);
        if (!ids.isEmpty()) {
            o.put("frequently_used_item_id", ids.get(0));
        }
        return o;
    }

    synchronized void removeBookmarks(User u, List<String> typedIds, List<Long> bookmarkIds) {
        for (String t : typedIds) {
            Bookmark b = bookmarkOf(u, typed(u, t, true));
            if (b != null) {
                bookmarks.remove(b.id);
            }
        }
        for (Long id : bookmarkIds) {
            Bookmark b = bookmarks.get(id);
            if (b != null && b.userId == u.id) {
                bookmarks.remove(id);
            }
        }
    }

    synchronized JSONObject bookmarkList(User u) {
        JSONArray arr = new JSONArray();
        for (Bookmark b : bookmarks.values()) {
            Node n = nodes.get(b.itemId);
            if (b.userId == u.id && n != null && alive(n) && role(u, n) != null) {
                arr.add(itemJson(n, u));
            }
        }
        JSONObject o = Json.ok();
        o.put("items", arr);
        o.put("item_count", arr.size());
        return o;
    }

    // ------------------------------------------------------------------ search

    static String highlight(String text, String q) {
        Matcher m = Pattern.compile(Pattern.quote(q), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement("<matchedKeywords>" + m.group() + "</matchedKeywords>"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The searchable text of a file: a text file's content, or the strings a PDF draws.
     */
    String textOf(Node n) {
        Version v = n.current();
        if (v == null) {
            return null;
        }
        String kind = kindOf(n.name);
        if ("text".equals(kind)) {
            return new String(v.data, StandardCharsets.UTF_8);
        }
        if ("pdf".equals(kind)) {
            Matcher m = Pattern.compile("\\(((?:[^()\\\\]|\\\\.)*)\\)\\s*Tj").matcher(new String(v.data, StandardCharsets.ISO_8859_1));
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                sb.append(sb.length() == 0 ? "" : " ").append(m.group(1).replaceAll("\\\\(.)", "$1"));
            }
            return sb.toString();
        }
        return null;
    }

    synchronized JSONObject search(User u, String q, int page, int limit) {
        if (q == null || q.trim().isEmpty()) {
            throw err(400, "unknown", "请输入搜索词");
        }
        q = q.trim();
        List<Node> hits = new ArrayList<Node>();
        for (Node n : nodes.values()) {
            if (!alive(n) || role(u, n) == null) {
                continue;
            }
            String text = n.folder ? null : textOf(n);
            if (matches(n.name, q) || matches(text, q)) {
                hits.add(n);
            }
        }
        Collections.sort(hits, order("date", "desc"));
        int from = Math.min(hits.size(), (page - 1) * limit);
        int to = Math.min(hits.size(), from + limit);
        JSONArray arr = new JSONArray();
        for (Node n : hits.subList(from, to)) {
            JSONObject o = itemJson(n, u);
            if (matches(n.name, q)) {
                o.put("highlighted_name", highlight(n.name, q));
            }
            String text = n.folder ? null : textOf(n);
            if (matches(text, q)) {
                int at = text.toLowerCase(Locale.ROOT).indexOf(q.toLowerCase(Locale.ROOT));
                int s = Math.max(0, at - 30);
                int e = Math.min(text.length(), at + q.length() + 60);
                o.put("content", (s > 0 ? "..." : "") + highlight(text.substring(s, e).replace('\n', ' '), q)
                        + (e < text.length() ? "..." : ""));
            }
            arr.add(o);
        }
        JSONObject o = Json.ok();
        o.put("items", arr);
        o.put("num_found", hits.size());
        o.put("page_number", page);
        o.put("page_count", Math.max(1, (hits.size() + limit - 1) / limit));
        o.put("offset", from);
        o.put("limit", limit);
        o.put("query_words", q);
        o.put("sort_by", "date");
        o.put("sort_direction", "desc");
        return o;
    }

    // ------------------------------------------------------------------ versions and previews

    synchronized JSONObject versions(User u, long fileId) {
        Node n = access(u, fileId, false);
        if (n.folder) {
            throw err(404, "resource_not_found", "文件不存在或已被删除");
        }
        JSONArray arr = new JSONArray();
        for (int i = n.versions.size() - 1; i >= 0; i--) {
            Version v = n.versions.get(i);
            JSONObject o = new JSONObject(true);
            o.put("id", v.id);
            o.put("file_id", n.id);
            o.put("file_version_key", v.key);
            o.put("name", v.name);
            o.put("size", (long) v.data.length);
            o.put("created_at", v.createdAt);
            o.put("modified_at", v.createdAt);
            User up = users.get(v.updaterId);
            o.put("updater", up == null ? null : userJson(up));
            o.put("remark", v.remark);
            o.put("version_number", i + 1);
            arr.add(o);
        }
        JSONObject o = Json.ok();
        o.put("file_versions", arr);
        return o;
    }

    /**
     * The file and version a preview request names: by file id (and version key), or by version id.
     */
    Object[] fileVersion(User u, Long fileId, String key, Long versionId) {
        if (fileId == null && versionId == null) {
            throw err(400, "unknown", "missing parameter id");
        }
        if (fileId == null) {
            for (Node n : nodes.values()) {
                for (Version v : n.versions) {
                    if (v.id == versionId) {
                        fileId = n.id;
                    }
                }
            }
            if (fileId == null) {
                throw err(404, "resource_not_found", "文件版本不存在");
            }
        }
        Node n;
        if (u != null) {
            n = access(u, fileId, false);
            if (!can(u, n, "item_preview")) {
                throw err(403, "resource_access_denied", "没有权限访问");
            }
        } else {
            n = nodes.get(fileId);
            if (n == null || !alive(n)) {
                throw err(404, "resource_not_found", "文件不存在或已被删除");
            }
        }
        if (n.folder) {
            throw err(404, "resource_not_found", "文件不存在或已被删除");
        }
        Version v = null;
        if (versionId != null) {
            for (Version x : n.versions) {
                if (x.id == versionId) {
                    v = x;
                }
            }
            if (v == null) {
                throw err(404, "resource_not_found", "文件版本不存在");
            }
        } else {
            v = version(n, key);
        }
        if (u == null && (key == null || !key.equals(v.key))) {
            // Without a token the version key is what grants the download.
            throw err(401, "authentication_failed", "请重新登录");
        }
        return new Object[]{n, v};
    }

    /**
     * The format a file serves for a kind, or null when that representation cannot be made: a PDF
     * serves itself as pdf, an image serves itself as its image kinds.
     */
    static String representationFormat(Node n, String kind) {
        String k = kindOf(n.name);
        if ("pdf".equals(k) && "pdf".equals(kind)) {
            return "pdf";
        }
        if ("image".equals(k) && kind != null && kind.startsWith("image")) {
            return extension(n.name);
        }
        return null;
    }

    synchronized JSONObject representationInfo(User u, Long fileId, String key, Long versionId, String kind) {
        Object[] fv = fileVersion(u, fileId, key, versionId);
        Node n = (Node) fv[0];
        Version v = (Version) fv[1];
        String format = representationFormat(n, kind);
        JSONObject o = Json.ok();
        o.put("status", format != null ? "generated" : "generating_failed");
        o.put("kind", kind);
        o.put("format", format);
        o.put("has_2048", false);
        if (format == null) {
            o.put("representation_fail_reason", "not_support");
        } else {
            o.put("download_url", baseUrl + "/file/representation_download/" + n.id + "?kind=" + kind
                    + "&file_version_key=" + v.key);
        }
        o.put("file_version_key", v.key);
        return o;
    }

    /**
     * {bytes, content type, file name}. A missing kind (or "original") gives the file itself.
     */
    synchronized Object[] representationDownload(User u, Long fileId, String key, Long versionId, String kind) {
        Object[] fv = fileVersion(u, fileId, key, versionId);
        Node n = (Node) fv[0];
        Version v = (Version) fv[1];
        boolean original = kind == null || "original".equals(kind);
        if (!original && representationFormat(n, kind) == null) {
            throw err(404, "resource_not_found", "预览不存在");
        }
        if (original && u != null && !can(u, n, "item_download")) {
            throw err(403, "action_permission_denied", "没有权限下载");
        }
        return new Object[]{v.data, contentType(n.name), v.name};
    }

    static String contentType(String name) {
        String ext = extension(name);
        if (ext.equals("pdf")) {
            return "application/pdf";
        }
        if (ext.equals("png")) {
            return "image/png";
        }
        if (ext.equals("jpg") || ext.equals("jpeg")) {
            return "image/jpeg";
        }
        if (ext.equals("gif")) {
            return "image/gif";
        }
        if ("text".equals(kindOf(name))) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ messages

    Msg message(User receiver, User sender, String type, String objectTypedId, JSONObject content, String text, boolean atYou) {
        Msg m = new Msg();
        m.id = nextId++;
        m.receiverId = receiver.id;
        m.senderId = sender.id;
        m.type = type;
        m.objectTypedId = objectTypedId;
        m.content = content;
        m.text = text;
        m.includeCurrentUser = atYou;
        m.createdAt = now();
        messages.put(m.id, m);
        return m;
    }

    int unreadCount(User u) {
        int c = 0;
        for (Msg m : messages.values()) {
            if (m.receiverId == u.id && !m.read) {
                c++;
            }
        }
        return c;
    }

    synchronized JSONObject messageList(User u, String type, int page, int limit) {
        List<Msg> list = new ArrayList<Msg>();
        for (Msg m : messages.values()) {
            if (m.receiverId == u.id && (type == null || "all".equals(type) || type.equals(m.type))) {
                list.add(m);
            }
        }
        Collections.sort(list, new Comparator<Msg>() {
            @Override
            public int compare(Msg a, Msg b) {
                return a.createdAt != b.createdAt ? Long.compare(b.createdAt, a.createdAt) : Long.compare(b.id, a.id);
            }
        });
        int from = Math.min(list.size(), (page - 1) * limit);
        int to = Math.min(list.size(), from + limit);
        JSONArray arr = new JSONArray();
        for (Msg m : list.subList(from, to)) {
            arr.add(msgJson(m));
        }
        JSONObject o = Json.ok();
        o.put("message_count", list.size());
        o.put("unread_message_count", unreadCount(u));
        o.put("page_number", page);
        o.put("page_count", Math.max(1, (list.size() + limit - 1) / limit));
        o.put("messages", arr);
        return o;
    }

    synchronized JSONObject markRead(User u, List<Long> ids, boolean all) {
        for (Msg m : messages.values()) {
            if (m.receiverId == u.id && (all || ids.contains(m.id))) {
                m.read = true;
            }
        }
        for (Long id : ids) {
            Msg m = messages.get(id);
            if (m == null || m.receiverId != u.id) {
                throw err(404, "resource_not_found", "消息不存在");
            }
        }
        JSONObject o = Json.ok();
        o.put("unread_message_count", unreadCount(u));
        return o;
    }

    synchronized JSONObject deleteMessages(User u, List<Long> ids) {
        for (Long id : ids) {
            Msg m = messages.get(id);
            if (m == null || m.receiverId != u.id) {
                throw err(404, "resource_not_found", "消息不存在");
            }
        }
        for (Long id : ids) {
            messages.remove(id);
        }
        JSONObject o = Json.ok();
        o.put("unread_message_count", unreadCount(u));
        return o;
    }

    // ------------------------------------------------------------------ comments

    /**
     * Everyone who reaches the item: its owner and the accepted collaborators of the folders above.
     */
    Set<Long> participants(Node n) {
        Set<Long> out = new HashSet<Long>();
        out.add(n.ownerId);
        List<Node> chain = ancestors(n);
        chain.add(n);
        for (Node f : chain) {
            for (Collab c : collabs.values()) {
                if (c.folderId == f.id && c.accepted == 1) {
                    if (c.groupId != 0 && groups.containsKey(c.groupId)) {
                        out.addAll(groups.get(c.groupId).userIds);
                    } else if (c.userId != 0) {
                        out.add(c.userId);
                    }
                }
            }
        }
        return out;
    }

    synchronized JSONObject commentList(User u, long fileId) {
        Node n = access(u, fileId, false);
        JSONArray arr = new JSONArray();
        for (Comment c : comments.values()) {
            if (c.itemId == n.id) {
                arr.add(commentJson(c));
            }
        }
        JSONObject item = itemJson(n, u);
        JSONObject o = Json.ok();
        o.put("comments", arr);
        o.put("comments_count", arr.size());
        o.put("item", item);
        boolean owned = false;
        boolean invited = false;
        boolean external = false;
        for (Node a : ancestors(n)) {
            JSONObject aj = itemJson(a, u);
            owned |= aj.getBooleanValue("is_owned_collab_folder");
            invited |= aj.getBooleanValue("is_invited_collab_folder");
            external |= aj.getBooleanValue("is_external_collab_folder");
        }
        o.put("is_owned_collab_folder", owned);
        o.put("is_invited_collab_folder", invited);
        o.put("is_external_collab_folder", external);
        return o;
    }

    /**
     * A new comment of u, stored; an empty text is refused.
     */
    Comment newComment(User u, String content, boolean voice, int voiceLength, byte[] voiceData) {
        if (!voice && (content == null || content.trim().isEmpty())) {
            throw err(400, "unknown", "评论内容不能为空");
        }
        Comment c = new Comment();
        c.id = nextId++;
        c.userId = u.id;
        c.content = content;
        c.voice = voice;
        c.voiceLength = voiceLength;
        c.voiceData = voiceData;
        c.createdAt = now();
        comments.put(c.id, c);
        return c;
    }

    /**
     * A comment mentions the user by "@name" or everyone by "@all".
     */
    static boolean mentions(String content, User r) {
        return content != null && (content.contains("@" + r.name) || content.contains("@all"));
    }

    JSONObject commentAnswer(Comment c, JSONArray filtered) {
        JSONObject o = Json.ok();
        o.put("comment", commentJson(c));
        o.put("filtered_out_message_receivers", filtered);
        o.put("filtered_out_message_groups", new JSONArray());
        return o;
    }

    synchronized JSONObject createComment(User u, long itemId, String content, boolean voice, int voiceLength, byte[] voiceData) {
        Node n = access(u, itemId, false);
        need(u, n, "item_create_comment");
        Comment c = newComment(u, content, voice, voiceLength, voiceData);
        c.itemId = n.id;
        JSONObject bundle = new JSONObject(true);
        bundle.put("id", c.id);
        bundle.put("user_full_name", u.name);
        bundle.put("content", content);
        bundle.put("is_voice", voice);
        bundle.put("item_name", n.name);
        for (Long rid : participants(n)) {
            User r = users.get(rid);
            if (r != null && r.id != u.id) {
                message(r, u, "comment", typedId(n), bundle, u.name + ": " + (voice ? "[语音]" : content), mentions(content, r));
            }
        }
        // Users of the author's enterprise mentioned by "@name" who cannot reach the item get no
        // message: they are answered as filtered out.
        JSONArray filtered = new JSONArray();
        Set<Long> reach = participants(n);
        for (User r : users.values()) {
            if (content != null && r.enterpriseId == u.enterpriseId && r.enterpriseId != 0
                    && !reach.contains(r.id) && content.contains("@" + r.name)) {
                filtered.add(contactJson(r));
            }
        }
        return commentAnswer(c, filtered);
    }

    synchronized void deleteComment(User u, long commentId) {
        Comment c = comments.get(commentId);
        if (c == null) {
            throw err(404, "resource_not_found", "评论不存在");
        }
        Node n = access(u, c.itemId, false);
        if (c.userId != u.id && n.ownerId != u.id) {
            throw err(403, "action_permission_denied", "没有权限删除该评论");
        }
        comments.remove(commentId);
    }

    synchronized byte[] commentVoice(User u, long commentId) {
        Comment c = comments.get(commentId);
        if (c == null || c.voiceData == null) {
            throw err(404, "resource_not_found", "语音不存在");
        }
        if (c.reviewId != 0) {
            review(u, c.reviewId);
        } else {
            access(u, c.itemId, false);
        }
        return c.voiceData;
    }

    // ------------------------------------------------------------------ reviews

    /** The review's owner and its reviewers. */
    Set<Long> participants(Review rv) {
        Set<Long> out = new LinkedHashSet<Long>();
        out.add(rv.ownerId);
        out.addAll(rv.reviewerIds);
        return out;
    }

    /** The review, for its owner and reviewers only. */
    Review review(User u, long reviewId) {
        Review rv = reviews.get(reviewId);
        if (rv == null) {
            throw err(404, "resource_not_found", "审阅不存在");
        }
        if (!participants(rv).contains(u.id)) {
            throw err(403, "action_permission_denied", "没有权限进行此操作");
        }
        return rv;
    }

    /**
     * The owner starts a review of files it reaches; the owner and each reviewer get an invitation.
     */
    synchronized long createReview(User owner, String name, List<Long> itemIds, List<Long> reviewerIds, Long dueTime) {
        Review rv = new Review();
        rv.id = nextId++;
        rv.name = name;
        rv.ownerId = owner.id;
        for (Long id : itemIds) {
            rv.itemIds.add(access(owner, id, false).id);
        }
        rv.reviewerIds.addAll(reviewerIds);
        rv.dueTime = dueTime;
        rv.createdAt = now();
        reviews.put(rv.id, rv);
        for (Long rid : participants(rv)) {
            reviewMessage(rv, users.get(rid), owner, null);
        }
        return rv.id;
    }

    /** A review message: an invitation from sender, or (with c) sender's comment. */
    void reviewMessage(Review rv, User receiver, User sender, Comment c) {
        JSONObject bundle = new JSONObject(true);
        bundle.put("review_id", rv.id);
        bundle.put("review_name", rv.name);
        bundle.put("review_due_time", rv.dueTime);
        bundle.put("is_review_invitation", c == null);
        bundle.put("reviewer_full_name", sender.name);
        String text = sender.name + " 邀请你参与审阅 " + rv.name;
        if (c != null) {
            bundle.put("content", c.content);
            bundle.put("is_voice", c.voice);
            text = sender.name + ": " + (c.voice ? "[语音]" : c.content);
        }
        Msg m = message(receiver, sender, "review", "review_" + rv.id, bundle, text, c != null && mentions(c.content, receiver));
        m.reviewOwnerId = rv.ownerId;
    }

    synchronized JSONObject reviewCommentList(User u, long reviewId) {
        Review rv = review(u, reviewId);
        JSONArray arr = new JSONArray();
        for (Comment c : comments.values()) {
            if (c.reviewId == rv.id) {
                arr.add(commentJson(c));
            }
        }
        JSONObject o = Json.ok();
        o.put("comments", arr);
        o.put("comments_count", arr.size());
        return o;
    }

    synchronized JSONObject createReviewComment(User u, long reviewId, String content, boolean voice, int voiceLength, byte[] voiceData) {
        Review rv = review(u, reviewId);
        Comment c = newComment(u, content, voice, voiceLength, voiceData);
        c.reviewId = rv.id;
        for (Long rid : participants(rv)) {
            if (rid != u.id) {
                reviewMessage(rv, users.get(rid), u, c);
            }
        }
        return commentAnswer(c, new JSONArray());
    }

    // ------------------------------------------------------------------ shares

    Long parseDueTime(String s) {
        if (s == null || s.isEmpty() || "never_expire".equals(s) || "null".equals(s)) {
            return null;
        }
        if (s.matches("^\\d+$")) {
            long v = Long.parseLong(s);
            return v > 100000000000L ? v / 1000 : v;
        }
        String[] formats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String f : formats) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.ROOT);
                fmt.setLenient(false);
                long t = fmt.parse(s).getTime() / 1000;
                return f.length() == 10 ? t + 24 * 3600 - 1 : t;
            } catch (ParseException e) {
                // try the next format
            }
        }
        throw err(400, "unknown", "bad due_time: " + s);
    }

    synchronized JSONObject share(User u, long id, boolean folder, String access, Boolean passwordProtected,
                                  String password, String dueTime, Boolean disableDownload, List<Long> receivers,
                                  String message) {
        Node n = access(u, id, false);
        if (n.folder != folder) {
            throw err(404, "resource_not_found", "文件不存在或已被删除");
        }
        need(u, n, "item_share");
        Link l = linkOf(n);
        long t = now();
        if (l == null) {
            l = new Link();
            l.id = nextId++;
            l.unique = randomHex(6);
            l.itemId = n.id;
            l.ownerId = u.id;
            l.createdAt = t;
            links.put(l.id, l);
        }
        if (access != null) {
            if (!access.matches("open|company|collaborators")) {
                throw err(400, "unknown", "bad access: " + access);
            }
            l.access = access;
        }
        if (passwordProtected != null) {
            if (passwordProtected) {
                if (password != null) {
                    l.password = password;
                } else if (l.password == null) {
                    throw err(400, "invalid_password", "请输入分享密码");
                }
            } else {
                l.password = null;
            }
        } else if (password != null) {
            l.password = password;
        }
        if (dueTime != null) {
            l.dueTime = parseDueTime(dueTime);
        }
        if (disableDownload != null) {
            l.disableDownload = disableDownload;
        }
        l.modifiedAt = t;
        sendShareMessages(u, n, l, receivers, message);
        return linkAnswer(l, u);
    }

    JSONObject linkAnswer(Link l, User u) {
        JSONObject link = linkJson(l, u, true);
        JSONObject o = Json.ok();
        o.putAll(link);
        o.put("share_link", link);
        return o;
    }

    void sendShareMessages(User u, Node n, Link l, List<Long> receivers, String message) {
        if (receivers == null) {
            return;
        }
        for (Long rid : receivers) {
            User r = users.get(rid);
            if (r == null) {
                throw err(404, "resource_not_found", "用户不存在");
            }
            if (r.id == u.id) {
                continue;
            }
            JSONObject bundle = new JSONObject(true);
            bundle.put("description", message);
            bundle.put("share_link_id", l.id);
            bundle.put("item_name", n.name);
            bundle.put("sender_full_name", u.name);
            bundle.put("item_type", n.folder ? "folder" : "file");
            bundle.put("unique_name", l.unique);
            message(r, u, "share_link", typedId(n), bundle, u.name + " 分享了 " + n.name, false);
        }
    }

    synchronized JSONObject sendShareLink(User u, long id, boolean folder, List<Long> receivers, String message) {
        Node n = access(u, id, false);
        if (n.folder != folder) {
            throw err(404, "resource_not_found", "文件不存在或已被删除");
        }
        Link l = linkOf(n);
        if (l == null) {
            return share(u, id, folder, null, null, null, null, null, receivers, message);
        }
        need(u, n, "item_share");
        sendShareMessages(u, n, l, receivers, message);
        return linkAnswer(l, u);
    }

    /**
     * The item's link; an item without one gets a new open, never-expiring link.
     */
    synchronized JSONObject shareInfo(User u, long id, boolean folder) {
        Node n = access(u, id, false);
        if (n.folder != folder) {
            throw err(404, "resource_not_found", "文件不存在或已被删除");
        }
        Link l = linkOf(n);
        if (l == null) {
            return share(u, id, folder, "open", false, null, null, false, null, null);
        }
        return linkAnswer(l, u);
    }

    synchronized void unshare(User u, long id, boolean folder, Long linkId) {
        Link l;
        if (linkId != null) {
            l = links.get(linkId);
        } else {
            Node n = access(u, id, false);
            if (n.folder != folder) {
                throw err(404, "resource_not_found", "文件不存在或已被删除");
            }
            l = linkOf(n);
        }
        if (l == null) {
            throw err(404, "resource_not_found", "分享链接不存在");
        }
        Node n = nodes.get(l.itemId);
        if (l.ownerId != u.id && (n == null || !can(u, n, "item_share"))) {
            throw err(403, "action_permission_denied", "没有权限取消分享");
        }
        links.remove(l.id);
    }

    synchronized JSONObject myShares(User u) {
        JSONArray arr = new JSONArray();
        for (Link l : links.values()) {
            Node n = nodes.get(l.itemId);
            if (l.ownerId == u.id && n != null && alive(n)) {
                arr.add(linkJson(l, u, true));
            }
        }
        JSONObject o = Json.ok();
        o.put("share_links", arr);
        return o;
    }

    /**
     * A link looked up by unique name or id, as a visitor (u may be null) sees it.
     */
    synchronized JSONObject openLink(User u, String unique, Long id, String password) {
        Link found = null;
        for (Link l : links.values()) {
            if ((unique != null && l.unique.equals(unique)) || (id != null && l.id == id)) {
                found = l;
            }
        }
        Node n = found == null ? null : nodes.get(found.itemId);
        if (found == null || n == null || !alive(n)) {
            throw err(404, "resource_not_found", "分享链接不存在");
        }
        if (found.dueTime != null && found.dueTime < now()) {
            throw err(403, "share_link_expired", "分享链接已过期");
        }
        if ("company".equals(found.access)) {
            User owner = users.get(found.ownerId);
            if (u == null || owner == null || u.enterpriseId != owner.enterpriseId || u.enterpriseId == 0) {
                throw err(403, "resource_access_denied", "仅企业内成员可以访问");
            }
        } else if ("collaborators".equals(found.access)) {
            if (u == null || role(u, n) == null) {
                throw err(403, "resource_access_denied", "仅协作者可以访问");
            }
        }
        boolean hasAccess = found.password == null || found.password.equals(password)
                || (u != null && u.id == found.ownerId);
        found.viewCount++;
        JSONObject link = linkJson(found, u, hasAccess);
        JSONObject o = Json.ok();
        o.putAll(link);
        o.put("share_link", link);
        return o;
    }

    // ------------------------------------------------------------------ collaborations

    synchronized JSONObject invite(User u, long folderId, List<Long> userIds, List<Long> groupIds, String role, String text) {
        Node f = access(u, folderId, false);
        if (!f.folder) {
            throw err(400, "unknown", "只能邀请协作者加入文件夹");
        }
        need(u, f, "item_create_collab");
        if (role == null) {
            role = "editor";
        }
        if ("owner".equals(role)) {
            throw err(400, "unknown", "bad role: owner");
        }
        JSONArray added = new JSONArray();
        JSONArray exists = new JSONArray();
        Enterprise ownerEnterprise = enterpriseOf(u);
        for (Long uid : userIds) {
            User r = users.get(uid);
            if (r == null) {
                throw err(404, "resource_not_found", "用户不存在");
            }
            if (r.id == f.ownerId || directCollab(r, f, false) != null) {
                exists.add(contactJson(r));
                continue;
            }
            Collab c = newCollab(u, f, role, text);
            c.userId = r.id;
            JSONObject bundle = collabBundle(c, f, u, r, ownerEnterprise);
            message(r, u, "collab", typedId(f), bundle, u.name + " 邀请你协作 " + f.name, false);
            added.add(collaberJson(c, f, u));
        }
        for (Long gid : groupIds) {
            Group g = groups.get(gid);
            if (g == null) {
                throw err(404, "resource_not_found", "群组不存在");
            }
            Collab c = newCollab(u, f, role, text);
            c.groupId = g.id;
            c.accepted = 1;
            for (Long mid : g.userIds) {
                User r = users.get(mid);
                if (r != null && r.id != u.id) {
                    JSONObject bundle = collabBundle(c, f, u, r, ownerEnterprise);
                    bundle.put("collab_type", "group");
                    bundle.put("group_name", g.name);
                    message(r, u, "collab", typedId(f), bundle, u.name + " 邀请群组 " + g.name + " 协作 " + f.name, false);
                }
            }
            added.add(collaberJson(c, f, u));
        }
        JSONObject o = Json.ok();
        o.put("collab_users_info", added);
        o.put("exists_users", exists);
        return o;
    }

    Collab newCollab(User u, Node f, String role, String text) {
        Collab c = new Collab();
        c.id = nextId++;
        c.folderId = f.id;
        c.inviterId = u.id;
        c.role = role;
        c.message = text;
        c.createdAt = now();
        collabs.put(c.id, c);
        return c;
    }

    JSONObject collabBundle(Collab c, Node f, User sender, User receiver, Enterprise ownerEnterprise) {
        JSONObject b = new JSONObject(true);
        b.put("collab_type", "user");
        b.put("is_department_folder", false);
        b.put("user_enterprise_id", receiver.enterpriseId);
        b.put("item_name", f.name);
        b.put("owner_enterprise_name", ownerEnterprise == null ? null : ownerEnterprise.name);
        b.put("invitation_message", c.message);
        b.put("owner_enterprise_id", ownerEnterprise == null ? 0 : ownerEnterprise.id);
        b.put("collab_id", c.id);
        b.put("sender_name", sender.name);
        return b;
    }

    synchronized JSONObject inviteByEmail(User u, long folderId, List<String> emails, String role, String text) {
        List<Long> ids = new ArrayList<Long>();
        JSONArray unknown = new JSONArray();
        for (String e : emails) {
            User r = findUser(e);
            if (r == null) {
                unknown.add(e);
            } else {
                ids.add(r.id);
            }
        }
        JSONObject o = invite(u, folderId, ids, new ArrayList<Long>(), role, text);
        o.put("invalid_emails", unknown);
        return o;
    }

    Collab collabFor(User u, long collabId) {
        Collab c = collabs.get(collabId);
        if (c == null || nodes.get(c.folderId) == null) {
            throw err(404, "resource_not_found", "协作邀请不存在");
        }
        Node f = nodes.get(c.folderId);
        boolean invitee = c.userId == u.id || (c.groupId != 0 && inGroup(c.groupId, u.id));
        boolean owner = can(u, f, "item_create_collab");
        if (!invitee && !owner) {
            throw err(403, "resource_access_denied", "没有权限访问");
        }
        return c;
    }

    synchronized JSONObject collabInfo(User u, long collabId) {
        Collab c = collabFor(u, collabId);
        Node f = nodes.get(c.folderId);
        User owner = users.get(f.ownerId);
        Enterprise oe = owner == null ? null : enterpriseOf(owner);
        JSONObject o = Json.ok();
        o.put("id", c.id);
        o.put("accepted", c.accepted);
        o.put("role", c.role);
        o.put("final_role", c.role);
        o.put("invitation_message", c.message);
        o.put("collab_type", c.groupId != 0 ? "group" : "user");
        o.put("owner_enterprise_name", oe == null ? null : oe.name);
        o.put("owner_enterprise_id", oe == null ? 0 : oe.id);
        o.put("user_enterprise_id", u.enterpriseId);
        User inviter = users.get(c.inviterId);
        o.put("inviter", inviter == null ? null : userJson(inviter));
        JSONObject item = itemJson(f, u);
        if (c.accepted != 1) {
            item.put("is_invited_collab_folder", true);
        }
        o.put("item", item);
        o.put("created_at", c.createdAt);
        return o;
    }

    synchronized JSONObject acceptCollab(User u, long collabId) {
        Collab c = collabs.get(collabId);
        if (c == null || nodes.get(c.folderId) == null) {
            throw err(404, "resource_not_found", "协作邀请不存在");
        }
        if (c.userId != u.id) {
            throw err(403, "action_permission_denied", "只有被邀请人可以接受邀请");
        }
        c.accepted = 1;
        return collabInfo(u, collabId);
    }

    synchronized JSONObject editCollab(User u, long collabId, String role) {
        Collab c = collabFor(u, collabId);
        need(u, nodes.get(c.folderId), "item_create_collab");
        if (role == null || "owner".equals(role)) {
            throw err(400, "unknown", "bad role");
        }
        c.role = role;
        return collabInfo(u, collabId);
    }

    synchronized void deleteCollab(User u, long collabId) {
        Collab c = collabFor(u, collabId);
        collabs.remove(c.id);
    }

    synchronized JSONObject collabOnItem(User u, long folderId) {
        Node f = access(u, folderId, false);
        JSONArray usersArr = new JSONArray();
        JSONArray groupsArr = new JSONArray();
        User owner = users.get(f.ownerId);
        if (owner != null) {
            JSONObject oj = new JSONObject(true);
            oj.put("id", 0);
            oj.put("user", contactJson(owner));
            oj.put("final_role", "owner");
            oj.put("role", "owner");
            oj.put("current_user", owner.id == u.id);
            oj.put("accepted", true);
            oj.put("is_department", false);
            usersArr.add(oj);
        }
        for (Collab c : collabs.values()) {
            if (c.folderId == f.id) {
                if (c.groupId != 0) {
                    groupsArr.add(collaberJson(c, f, u));
                }
                usersArr.add(collaberJson(c, f, u));
            }
        }
        JSONObject o = Json.ok();
        o.put("collab_users_info", usersArr);
        o.put("collab_groups_info", groupsArr);
        o.put("exists_users", new JSONArray());
        return o;
    }
}
