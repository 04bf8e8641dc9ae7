/*
 * Maps each EventType to the name that is reported to analytics, and builds small event objects
 * that carry that name plus optional properties. The static map is filled once when the class
 * loads. create looks up the name and passes it to buildEvent, which copies in only name/value
 * pairs with a non-empty name and a non-empty value string. AnalysisManager reads only the name of
 * the events it creates.
 */
package com.cybezo.analysis;

import android.text.TextUtils;

import com.cybezo.network.NameValuePair;

import java.util.HashMap;
import java.util.Properties;

public class CustomsEvent {
    /**
     * Holds one entry for each EventType constant. A type without an entry would give create a
     * null name, which would be passed on to StatService.
     */
    public static final HashMap<EventType, String> eventNames = new HashMap<EventType, String>();

    public String name;
    /**
     * Filled only by buildEvent from the pairs that pass its filter.
     */
    public Properties properties = new Properties();

    // 静态初始化
    static {
        // These strings are the event names that trackEvent and trackUserInfo send, so editing one
        // changes the name reported for that event.
        eventNames.put(EventType.event_external_upload, "外部上传（直接上传）");
        eventNames.put(EventType.event_download_originfile, "下载原文件");
        eventNames.put(EventType.event_goto_preview, "进入预览");
        eventNames.put(EventType.event_share_collagues, "分享（同事，不论发送对象数均算一次）");
        eventNames.put(EventType.event_share_sendto_wx, "分享（微信，发起）");
        eventNames.put(EventType.event_share_sent_wx, "分享（微信，成功）");
        eventNames.put(EventType.event_share_sendto_dingding, "分享（钉钉，成功）");
        eventNames.put(EventType.event_share_sendto_qq, "分享（QQ，发起）");
        eventNames.put(EventType.event_share_sent_qq, "分享（QQ，成功）");
        eventNames.put(EventType.event_share_copyurl, "分享（复制链接）");
        eventNames.put(EventType.event_share_sendto_msg, "分享（短信，发起）");
        eventNames.put(EventType.event_share_sent_msg, "分享（短信，成功）");
        eventNames.put(EventType.event_share_sendto_email, "分享（邮件，发起）");
        eventNames.put(EventType.event_share_sent_email, "分享（邮件，成功）");
        eventNames.put(EventType.event_create_new_folder, "新建文件夹");
        eventNames.put(EventType.event_upload_photo, "照片/视频上传（发起）");
        eventNames.put(EventType.event_uploaded_photo, "照片/视频上传（成功）");
        eventNames.put(EventType.event_goto_collab_Page, "进入协作页");
        eventNames.put(EventType.event_goto_contact_detail, "查看同事详情页");
        eventNames.put(EventType.event_goto_collaber_detail, "查看协作成员详情页");
        eventNames.put(EventType.event_send_textcomment, "评论发送（文字）");
        eventNames.put(EventType.event_send_voice_comment, "评论发送（语音）");
        eventNames.put(EventType.event_invite_insidecollab, "邀请协作成功（公司成员，不论发送对象数均算一次）");
        eventNames.put(EventType.event_invite_outsidecollab, "邀请协作成功（外部）");
        eventNames.put(EventType.event_message_shareinfo, "进入一条分享消息详情页（报错的情况也算）");
        eventNames.put(EventType.event_message_reviewinfo, "进入一条审阅消息详情页（报错的情况也算）");
        eventNames.put(EventType.event_message_collabinfo, "进入一条协作消息详情页（报错的情况也算）");
        eventNames.put(EventType.event_message_commentinfo, "进入一条评论消息详情页（报错的情况也算）");
        eventNames.put(EventType.event_sent_review, "成功发起审阅");
        eventNames.put(EventType.event_report_review_text, "审阅回复发送（文字）");
        eventNames.put(EventType.event_report_review_voice, "审阅回复发送（语音）");
        eventNames.put(EventType.event_search_file, "发起文件搜索（发出请求就算）");
        eventNames.put(EventType.event_search_message, "发起消息搜索");
        eventNames.put(EventType.event_open_Lock_password_num, "启用密码成功（数字）");
        eventNames.put(EventType.event_open_lock_password_pattern, "启用密码成功（手势）");
        eventNames.put(EventType.event_close_autologin, "关闭自动登录");
        eventNames.put(EventType.event_reset_Lock_password_num, "更改密码成功（数字）");
        eventNames.put(EventType.event_reset_lock_password_pattern, "更改密码成功（手势）");
        eventNames.put(EventType.event_set_autolock_timeother, "自动锁定时间设置为“立即”以外的值");
        eventNames.put(EventType.event_close_lock, "关闭密码");
        eventNames.put(EventType.event_plan_id, "套餐类型");
        eventNames.put(EventType.event_new_user_login, "新用户");
    }

    /**
     * Protected, so AnalysisManager can call it from the same package.
     */
    protected static CustomsEvent create(EventType type, NameValuePair... properties) {
        return buildEvent(eventNames.get(type), properties);
    }

    private static CustomsEvent buildEvent(String name, NameValuePair... properties) {
        CustomsEvent event = new CustomsEvent();
        event.name = name;
        // Null or empty varargs give an event with an empty properties object.
        if (properties != null && properties.length > 0) {
            for (int i = 0; i < properties.length; i++) {
                NameValuePair p = properties[i];
                // A pair is dropped if its name is empty, its value is null or its value's
                // toString() is empty. For example, ("k", "") is dropped and ("k", 0) is kept. The
                // original value object is stored, not its string. A null pair in the array throws
                // a NullPointerException.
                if (!TextUtils.isEmpty(p.getName()) && p.getValue() != null && !TextUtils.isEmpty(p.getValue().toString())) {
                    event.properties.put(p.getName(), p.getValue());
                }
            }
        }
        return event;
    }
}
