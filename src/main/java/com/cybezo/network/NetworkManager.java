package com.cybezo.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cybezo.baseutils.ConstValues;
import com.cybezo.model.DataTypes;
import com.cybezo.model.ModelValues;
import com.cybezo.model.UserInfo;
import com.cybezo.network.base.BaseHttpCall;
import com.cybezo.utils.SettingProvider;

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
