// Stands in for the app vendor's cloud server (the API the app reaches through NetworkManager and
// the paths in com.cybezo.baseutils.ConstValues), which cannot be had. A small working replacement
// on the JDK's HTTP server: state in memory, seeded from the class-path resource /stubserver/seed.json.
package com.cybezo.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server stand-in. It binds 127.0.0.1 only. Tests start it in-process with start(0) and steer
 * it through the public methods below; main starts it for the app.
 */
public class StubServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final State state;

    private StubServer(HttpServer server, ExecutorService executor, State state) {
        this.server = server;
        this.executor = executor;
        this.state = state;
    }

    /**
     * Starts a server with fresh seed state on the given port of 127.0.0.1 (0 = a free port).
     */
    public static StubServer start(int port) throws IOException {
        State state = State.fromSeed();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new Handler(state));
        server.start();
        StubServer stub = new StubServer(server, executor, state);
        state.baseUrl = stub.getBaseUrl();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:PORT"; the app's paths may follow it with or without "/api/v1".
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer stub = start(port);
        System.out.println("stub server listening on " + stub.getBaseUrl());
        System.out.flush();
    }

    // ------------------------------------------------------------------ test hooks

    /**
     * Marks the enterprise (by name or id) expired or not. Its users then get enterprise_expired
     * on login and on every call.
     */
    public void setEnterpriseExpired(String enterpriseNameOrId, boolean expired) {
        synchronized (state) {
            for (State.Enterprise e : state.enterprises.values()) {
                if (e.name.equals(enterpriseNameOrId) || String.valueOf(e.id).equals(enterpriseNameOrId)) {
                    e.expired = expired;
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no enterprise " + enterpriseNameOrId);
    }

    /**
     * Only these app versions (the current_app_version parameter) are served; none given = every
     * version not refused.
     */
    public void setSupportedVersions(String... versions) {
        synchronized (state) {
            state.supportedVersions.clear();
            if (versions != null) {
                state.supportedVersions.addAll(Arrays.asList(versions));
            }
        }
    }

    /**
     * Refuses (or serves again) one app version: calls carrying it answer unsupported_app_version.
     */
    public void setVersionRefused(String version, boolean refused) {
        synchronized (state) {
            if (refused) {
                state.refusedVersions.add(version);
            } else {
                state.refusedVersions.remove(version);
            }
        }
    }

    /**
     * Every auth token issued so far answers auth_token_expired from now on (refresh tokens keep working).
     */
    public void expireAllTokens() {
        state.expireAllTokens();
    }

    /**
     * The id of the first item (file or folder, trash included) with this name, or -1.
     */
    public long findItemId(String name) {
        synchronized (state) {
            for (State.Node n : state.nodes.values()) {
                if (n.name.equals(name)) {
                    return n.id;
                }
            }
            return -1;
        }
    }

    /**
     * The item with this name as its owner sees it (the JSON the app gets), or null.
     */
    public JSONObject findItem(String name) {
        synchronized (state) {
            long id = findItemId(name);
            if (id < 0) {
                return null;
            }
            State.Node n = state.nodes.get(id);
            return state.itemJson(n, state.users.get(n.ownerId));
        }
    }

    /**
     * The names of the alive items directly in a folder (0 = the user's root) as the user sees them.
     */
    public List<String> listFolder(String login, long folderId) {
        synchronized (state) {
            List<String> names = new ArrayList<String>();
            for (State.Node n : state.children(state.userByLogin(login), folderId)) {
                names.add(n.name);
            }
            return names;
        }
    }

    public boolean isInTrash(long itemId) {
        synchronized (state) {
            State.Node n = state.nodes.get(itemId);
            return n != null && n.inTrash;
        }
    }

    public boolean itemExists(long itemId) {
        synchronized (state) {
            return state.nodes.containsKey(itemId);
        }
    }

    /**
     * The bytes of the item's current version (null for a folder or an unknown id).
     */
    public byte[] itemContent(long itemId) {
        synchronized (state) {
            State.Node n = state.nodes.get(itemId);
            return n == null || n.current() == null ? null : n.current().data;
        }
    }

    public int versionCount(long itemId) {
        synchronized (state) {
            State.Node n = state.nodes.get(itemId);
            return n == null ? 0 : n.versions.size();
        }
    }

    public long getUserId(String login) {
        synchronized (state) {
            return state.userByLogin(login).id;
        }
    }

    /**
     * Another user comments on an item, as /comment/create does; returns the comment id.
     */
    public long commentAs(String login, long itemId, String content) {
        JSONObject o = state.createComment(state.userByLogin(login), itemId, content, false, 0, null);
        return o.getJSONObject("comment").getLongValue("id");
    }

    /**
     * A user starts a review of the files with the reviewers, as the web console does; the owner
     * and each reviewer get an invitation. Returns the review id.
     */
    public long reviewAs(String login, String name, List<Long> itemIds, String... reviewerLogins) {
        synchronized (state) {
            return state.createReview(state.userByLogin(login), name, itemIds, state.userIds(Arrays.asList(reviewerLogins)), null);
        }
    }

    /**
     * Another user shares an item and sends the link to the receivers; returns the link's unique name.
     */
    public String shareAs(String login, long itemId, String... receiverLogins) {
        synchronized (state) {
            State.User u = state.userByLogin(login);
            List<Long> receivers = state.userIds(Arrays.asList(receiverLogins));
            State.Node n = state.nodes.get(itemId);
            if (n == null) {
                throw new IllegalArgumentException("no item " + itemId);
            }
            JSONObject o = state.share(u, itemId, n.folder, null, null, null, null, null, receivers, null);
            return o.getString("unique_name");
        }
    }

    /**
     * The item's share link as its owner sees it, with its password ("password", null when none);
     * null when the item has no link.
     */
    public JSONObject shareLinkOf(long itemId) {
        synchronized (state) {
            State.Node n = state.nodes.get(itemId);
            State.Link l = n == null ? null : state.linkOf(n);
            if (l == null) {
                return null;
            }
            JSONObject o = state.linkJson(l, state.users.get(l.ownerId), true);
            o.put("password", l.password);
            return o;
        }
    }

    /**
     * Sets the due time (epoch seconds; null = never) of the item's share link, e.g. to the past.
     */
    public void setShareDueTime(long itemId, Long dueTime) {
        synchronized (state) {
            state.linkOf(state.nodes.get(itemId)).dueTime = dueTime;
        }
    }

    /**
     * Another user invites a user to a folder with a role; returns the collab id.
     */
    public long inviteAs(String login, long folderId, String inviteeLogin, String role) {
        synchronized (state) {
            List<Long> ids = new ArrayList<Long>();
            ids.add(state.userByLogin(inviteeLogin).id);
            JSONObject o = state.invite(state.userByLogin(login), folderId, ids, new ArrayList<Long>(), role, null);
            if (o.getJSONArray("collab_users_info").isEmpty()) {
                throw new IllegalStateException(inviteeLogin + " already collaborates on " + folderId);
            }
            return o.getJSONArray("collab_users_info").getJSONObject(0).getLongValue("id");
        }
    }

    /**
     * A user makes a folder, as /folder/create does; returns its id.
     */
    public long createFolderAs(String login, long parentId, String name) {
        synchronized (state) {
            return state.createFolder(state.userByLogin(login), parentId, name).getLongValue("id");
        }
    }

    /**
     * A user uploads a file, as /file/upload does (a file of the same name in that folder gets a new
     * version); returns its id.
     */
    public long uploadAs(String login, long folderId, String filename, byte[] data) {
        synchronized (state) {
            return state.upload(state.userByLogin(login), folderId, filename, data).getLongValue("id");
        }
    }

    /**
     * A user moves an item to the trash, as /item/delete does.
     */
    public void deleteAs(String login, long itemId) {
        synchronized (state) {
            State.Node n = state.nodes.get(itemId);
            if (n == null) {
                throw new IllegalArgumentException("no item " + itemId);
            }
            List<String> typedIds = new ArrayList<String>();
            typedIds.add((n.folder ? "folder_" : "file_") + itemId);
            state.delete(state.userByLogin(login), typedIds);
        }
    }

    public int messageCount(String login) {
        synchronized (state) {
            long id = state.userByLogin(login).id;
            int c = 0;
            for (State.Msg m : state.messages.values()) {
                if (m.receiverId == id) {
                    c++;
                }
            }
            return c;
        }
    }

    public int unreadMessageCount(String login) {
        synchronized (state) {
            return state.unreadCount(state.userByLogin(login));
        }
    }

    /**
     * The emails /user/forget_password was asked for, in order.
     */
    public List<String> getPasswordResetRequests() {
        synchronized (state) {
            return new ArrayList<String>(state.passwordResets);
        }
    }

    /**
     * Sets (or, with null, removes) the enterprise's invite link.
     */
    public void setInviteLink(String enterpriseNameOrId, String uniqueName) {
        synchronized (state) {
            for (State.Enterprise e : state.enterprises.values()) {
                if (e.name.equals(enterpriseNameOrId) || String.valueOf(e.id).equals(enterpriseNameOrId)) {
                    e.inviteLink = uniqueName;
                    e.inviteLinkCreatedAt = State.now();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no enterprise " + enterpriseNameOrId);
    }
}
