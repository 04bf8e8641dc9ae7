/*
 * Carries a failed server call as a NetExcep type plus an optional server message. The type comes
 * from a constructor, from the code in the server's error JSON, or later from setException.
 * getMessage returns the stored message when it is non-empty and otherwise the type's built-in
 * text. Any parse failure leaves the type as unknown instead of throwing.
 */
package com.cybezo.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * An error of a server call. The server answers an error with a JSON body
 * {"errors":[{"code":"<NetExcep name>","msg":"<text>"}]}; NetworkException(String) reads it.
 */
public class NetworkException extends Exception {

    /**
     * The constant names must equal the server's error codes, because the code string is mapped
     * with valueOf; a renamed constant makes that code read as unknown.
     */
    public enum NetExcep {
        unknown("出错了，请重试"),
        exception_know_host("网络连接失败"),
        service_error("服务器出错了，请稍后重试"),
        authentication_failed("登录失败，请检查帐号和密码"),
        auth_token_expired("登录已过期"),
        demo_aentication_failed("体验帐号已失效"),
        demo_need_gegister("体验帐号需要注册"),
        enterprise_expired("企业帐号已过期"),
        enterprise_seats_used_up("企业帐号人数已满"),
        invalid_email("邮箱无效或已被注册"),
        invalid_password("密码无效"),
        invalid_user_name("用户名无效"),
        invalid_enterprise_name("企业名无效"),
        incorrect_mobile_number("手机号码无效"),
        resource_not_found("文件不存在或已被删除"),
        resource_access_denied("没有权限访问"),
        action_permission_denied("没有权限进行此操作"),
        item_parent_missing("上级文件夹不存在"),
        department_not_found("部门不存在"),
        exceed_user_space_limit("空间已满"),
        share_link_expired("分享链接已过期"),
        invalid_request_data("请求数据无效"),
        invite_link_not_exist("邀请链接不存在"),
        upload_wify_only("仅在wifi下上传"),
        upload_file_has_error("文件上传失败"),
        generate_timeout("预览生成超时"),
        repretation_need_long_times("预览生成需要较长时间"),
        unsupported_app_version("当前版本已不再支持，请升级");

        private final String description;

        NetExcep(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Starts as unknown, so a body with no errors array ends with that type.
     */
    private NetExcep exceptionType = NetExcep.unknown;
    private String message;

    public NetworkException() {
    }

    public NetworkException(NetExcep exceptionType) {
        this.exceptionType = exceptionType;
    }

    public NetworkException(NetExcep exceptionType, String message) {
        this.exceptionType = exceptionType;
        this.message = message;
    }

    /**
     * Reads the server's error body. A body that is no error JSON, or a code this client does not
     * know, gives unknown.
     */
    public NetworkException(String errorBody) {
        try {
            JSONObject body = JSON.parseObject(errorBody);
            JSONArray errors = body == null ? null : body.getJSONArray("errors");
            if (errors != null && errors.size() > 0) {
                // Only the first error counts: errors with codes invalid_email and then
                // invalid_password give invalid_email together with the first msg.
                JSONObject error = errors.getJSONObject(0);
                message = error.getString("msg");
                // Caught on its own so that the msg just read is kept when the code is null or
                // unknown.
                try {
                    exceptionType = NetExcep.valueOf(error.getString("code"));
                } catch (Exception e) {
                    exceptionType = NetExcep.unknown;
                }
            }
        } catch (Exception e) {
            exceptionType = NetExcep.unknown;
        }
    }

    public NetExcep getExceptionType() {
        return exceptionType;
    }

    /**
     * Gives the exception another type; its message becomes that type's text.
     */
    public void setException(NetExcep exceptionType) {
        this.exceptionType = exceptionType;
        // Cleared so that getMessage falls back to the new type's text.
        message = null;
    }

    @Override
    public String getMessage() {
        return message != null && message.length() > 0 ? message : exceptionType.getDescription();
    }
}
