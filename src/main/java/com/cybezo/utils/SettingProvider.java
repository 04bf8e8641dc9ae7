package com.cybezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.cybezo.baseutils.ConstValues;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UserInfo;
import com.cybezo.model.user.UserDetail;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.base.BaseHttpCall;
import com.cybezo.sort.BaseItemSort;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The app's settings, kept in one SharedPreferences file: plain values by key, the signed-in
 * user, the servers and the chosen server, and the version check.
 */
public class SettingProvider {
    private static final String PREFERENCES = "cybezo_settings";
    private static final String SERVICES = "services";
    private static final String COMPLETE_USERS = "complete_users";
    private static final String GUID_DEMO_USER_LOGIN = "guid_demo_user_login";
    private static final String USER_DETAIL = "user_detail_";

    /**
     * The stored user, parsed once per stored text.
     */
    private static UserInfo sUserInfo;
    private static String sUserInfoJson;

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void store(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * Reads the stored user into memory again.
     */
    public static void loadSettings(Context context) {
        String json = get(context, ConstValues.CONTACT);
        sUserInfo = json == null ? null : JSON.parseObject(json, UserInfo.class);
        sUserInfoJson = json;
    }

    /**
     * The signed-in user as the last login or account info stored it; null before any login.
     */
    /**
     * The order of a folder's files read from the library: newest first, as the folder lists show
     * them.
     */
    public static BaseItemSort getLibraryQueryOption(Context context) {
        return new BaseItemSort() {
            @Override
            public Comparator<BaseItem> getComparator() {
                return new Comparator<BaseItem>() {
                    @Override
                    public int compare(BaseItem lhs, BaseItem rhs) {
                        long l = lhs.getModified_at() == null ? 0 : lhs.getModified_at();
                        long r = rhs.getModified_at() == null ? 0 : rhs.getModified_at();
                        return l > r ? -1 : l < r ? 1 : 0;
                    }
                };
            }
        };
    }

    public static UserInfo getContact(Context context) {
        String json = get(context, ConstValues.CONTACT);
        if (json == null || !json.equals(sUserInfoJson)) {
            loadSettings(context);
        }
        return sUserInfo;
    }

    public static UserInfo getUserInfo(Context context) {
        return getContact(context);
    }

    public static void putContact(Context context, UserInfo userInfo) {
        sUserInfoJson = JSON.toJSONString(userInfo);
        store(context, ConstValues.CONTACT, sUserInfoJson);
        sUserInfo = userInfo;
    }

    /**
     * The server the app talks to: the one chosen with setService, else the product service.
     */
    public static DataTypes.ServerAddr getCurrentService(Context context) {
        String json = get(context, ConstValues.SERVERADDR);
        return json == null ? DataTypes.ServerAddr.obtainProductService() : JSON.parseObject(json, DataTypes.ServerAddr.class);
    }

    public static void setService(Context context, DataTypes.ServerAddr serverAddr) {
        store(context, ConstValues.SERVERADDR, JSON.toJSONString(serverAddr));
    }

    public static ArrayList<DataTypes.ServerAddr> getServices(Context context) {
        String json = get(context, SERVICES);
        ArrayList<DataTypes.ServerAddr> services = new ArrayList<DataTypes.ServerAddr>();
        if (json != null) {
            services.addAll(JSON.parseArray(json, DataTypes.ServerAddr.class));
        }
        return services;
    }

    /**
     * Adds a server to the list EnvSelectActivity offers; one already listed is not added twice.
     */
    public static void putService(Context context, DataTypes.ServerAddr serverAddr) {
        ArrayList<DataTypes.ServerAddr> services = getServices(context);
        if (!services.contains(serverAddr)) {
            services.add(serverAddr);
            store(context, SERVICES, JSON.toJSONString(services));
        }
    }

    public static void setGuidDemoUserLogin(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean(GUID_DEMO_USER_LOGIN, shown).commit();
    }

    /**
     * Whether the demo user's guide has been shown; false until setGuidDemoUserLogin(true).
     */
    public static boolean getGuidDemoUserLogin(Context context) {
        return getPreferences(context).getBoolean(GUID_DEMO_USER_LOGIN, false);
    }

    /**
     * The guides of the file pages: each is false until its guide has been shown and set true.
     */
    public static boolean getGuideMarkeFolder(Context context) {
        return getPreferences(context).getBoolean("guide_marke_folder", false);
    }

    public static void setGuideMarkeFolder(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("guide_marke_folder", shown).commit();
    }

    public static boolean getGuideFileStack(Context context) {
        return getPreferences(context).getBoolean("guide_file_stack", false);
    }

    public static void setGuideFileStack(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("guide_file_stack", shown).commit();
    }

    public static boolean getGuideCollaberFolder(Context context) {
        return getPreferences(context).getBoolean("guide_collaber_folder", false);
    }

    public static void setGuideCollaberFolder(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("guide_collaber_folder", shown).commit();
    }

    public static boolean getGuidePersionalFolder(Context context) {
        return getPreferences(context).getBoolean("guide_persional_folder", false);
    }

    public static void setGuidePersionalFolder(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("guide_persional_folder", shown).commit();
    }

    public static boolean getGuideInsideCollabFolder(Context context) {
        return getPreferences(context).getBoolean("guide_inside_collab_folder", false);
    }

    public static boolean getGuideOutsideCollabFolder(Context context) {
        return getPreferences(context).getBoolean("guide_outside_collab_folder", false);
    }

    public static void setGuideInsideCollabFolder(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("guide_inside_collab_folder", shown).commit();
    }

    public static void setGuideOutsideCollabFolder(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("guide_outside_collab_folder", shown).commit();
    }

    public static boolean getGuideFileNameDialog(Context context) {
        return getPreferences(context).getBoolean("guide_file_name_dialog", false);
    }

    public static void setGuideFileNameDialog(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("guide_file_name_dialog", shown).commit();
    }

    public static boolean getGuideBrowserComment(Context context) {
        return getPreferences(context).getBoolean("guide_browser_comment", false);
    }

    public static void setGuideBrowserComment(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("guide_browser_comment", shown).commit();
    }

    public static boolean getGuideBrowserShare(Context context) {
        return getPreferences(context).getBoolean("guide_browser_share", false);
    }

    public static void setGuideBrowserShare(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("guide_browser_share", shown).commit();
    }

    public static boolean getGuideBrowserReview(Context context) {
        return getPreferences(context).getBoolean("guide_browser_review", false);
    }

    public static void setGuideBrowserReview(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("guide_browser_review", shown).commit();
    }

    public static boolean getGuideBrowserHostory(Context context) {
        return getPreferences(context).getBoolean("guide_browser_hostory", false);
    }

    public static void setGuideBrowserHostory(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("guide_browser_hostory", shown).commit();
    }

    /**
     * The session token the last login stored; null when signed out.
     */
    public static String getAuthToken(Context context) {
        return get(context, ConstValues.Auth_Token);
    }

    /**
     * Signs out: drops the stored user, password and tokens, the user in memory and the token
     * the server calls send. The last "login", the servers and the completion list stay.
     */
    public static void clearLoginInfo(Context context) {
        getPreferences(context).edit().remove(ConstValues.CONTACT).remove("password")
                .remove(ConstValues.Auth_Token).remove(ConstValues.refresh_token).commit();
        sUserInfo = null;
        sUserInfoJson = null;
        BaseHttpCall.setAuthToken(null);
    }

    /**
     * Keeps a user's details (departments included) for the contacts page to show at once.
     */
    public static void saveUserDetail(Context context, UserDetail userDetail) {
        store(context, USER_DETAIL + userDetail.getId(), JSON.toJSONString(userDetail));
    }

    /**
     * The details saveUserDetail kept for the user; null when none were kept.
     */
    public static UserDetail getUserDetail(Context context, long userId) {
        String json = get(context, USER_DETAIL + userId);
        return json == null ? null : JSON.parseObject(json, UserDetail.class);
    }

    public static void saveInviteLink(Context context, DataTypes.InviteLinkResponse inviteLink) {
        store(context, ConstValues.INVITE_LINK, JSON.toJSONString(inviteLink));
    }

    /**
     * The enterprise invite link fetched last; null when there is none.
     */
    public static DataTypes.InviteLinkResponse getInviteLink(Context context) {
        String json = get(context, ConstValues.INVITE_LINK);
        return json == null ? null : JSON.parseObject(json, DataTypes.InviteLinkResponse.class);
    }

    public static void clearInviteLink(Context context) {
        getPreferences(context).edit().remove(ConstValues.INVITE_LINK).commit();
    }

    /**
     * The logins signed in with on this device, for the login name completion.
     */
    public static ArrayList<String> getCompleteUsers(Context context) {
        String json = get(context, COMPLETE_USERS);
        ArrayList<String> users = new ArrayList<String>();
        if (json != null) {
            users.addAll(JSON.parseArray(json, String.class));
        }
        return users;
    }

    public static void appendCompleteUsers(Context context, String login) {
        List<String> users = getCompleteUsers(context);
        if (!users.contains(login)) {
            users.add(login);
            store(context, COMPLETE_USERS, JSON.toJSONString(users));
        }
    }

    /**
     * Marks the given app version as refused by the server (or clears the mark with null).
     */
    public static void setInvalidVersion(Context context, String version) {
        store(context, ConstValues.INAVALID_VERSION, version);
    }

    /**
     * False once the server has refused this app version; it stays refused until the server
     * accepts the version again.
     */
    public static boolean isCurrentVersionSupported(Context context) {
        String invalidVersion = get(context, ConstValues.INAVALID_VERSION);
        return invalidVersion == null || !invalidVersion.equals(getVersionName(context));
    }

    /**
     * The app's versionName from its manifest, "" when it has none.
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
