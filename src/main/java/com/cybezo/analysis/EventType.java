/*
 * Lists the analytics events the app reports. Each constant's Javadoc repeats the name that
 * CustomsEvent maps it to, and AnalysisManager sends that name to StatService.
 */
package com.cybezo.analysis;

/**
 * The constants are used only as keys into the CustomsEvent.eventNames HashMap, and ordinals are
 * not used. Declaration order therefore has no effect, even where it differs from the map's
 * insertion order, as for event_share_sendto_dingding and event_close_lock. A new constant needs a
 * matching eventNames entry, or create returns an event with a null name that is then passed to
 * StatService.
 */
public enum EventType {

    /**
     * 外部上传（直接上传）
     */
    event_external_upload,
    /**
     * 下载原文件
     */
    event_download_originfile,
    /**
     * 进入预览
     */
    event_goto_preview,
    /**
     * 分享（同事，不论发送对象数均算一次）
     */
    event_share_collagues,
    /**
     * 分享（微信，发起）
     */
    event_share_sendto_wx,
    /**
     * 分享（微信，成功）
     */
    event_share_sent_wx,
    /**
     * 分享（QQ，发起）
     */
    event_share_sendto_qq,
    /**
     * 分享（QQ，成功）
     */
    event_share_sent_qq,
    /**
     * 分享（复制链接）
     */
    event_share_copyurl,
    /**
     * 分享（短信，发起）
     */
    event_share_sendto_msg,
    /**
     * 分享（短信，成功）
     */
    event_share_sent_msg,
    /**
     * 分享（邮件，发起）
     */
    event_share_sendto_email,
    /**
     * 分享（钉钉，成功）
     */
    event_share_sendto_dingding,
    /**
     * 分享（邮件，成功）
     */
    event_share_sent_email,
    /**
     * 新建文件夹
     */
    event_create_new_folder,
    /**
     * 照片/视频上传（发起）
     */
    event_upload_photo,
    /**
     * 照片/视频上传（成功）
     */
    event_uploaded_photo,
    /**
     * 进入协作页
     */
    event_goto_collab_Page,
    /**
     * 查看同事详情页
     */
    event_goto_contact_detail,
    /**
     * 查看协作成员详情页
     */
    event_goto_collaber_detail,
    /**
     * 评论发送（文字）
     */
    event_send_textcomment,
    /**
     * 评论发送（语音）
     */
    event_send_voice_comment,
    /**
     * 邀请协作成功（公司成员，不论发送对象数均算一次）
     */
    event_invite_insidecollab,
    /**
     * 邀请协作成功（外部）
     */
    event_invite_outsidecollab,
    /**
     * 进入一条分享消息详情页（报错的情况也算）
     */
    event_message_shareinfo,
    /**
     * 进入一条审阅消息详情页（报错的情况也算）
     */
    event_message_reviewinfo,
    /**
     * 进入一条协作消息详情页（报错的情况也算）
     */
    event_message_collabinfo,
    /**
     * 进入一条评论消息详情页（报错的情况也算）
     */
    event_message_commentinfo,
    /**
     * 成功发起审阅
     */
    event_sent_review,
    /**
     * 审阅回复发送（文字）
     */
    event_report_review_text,
    /**
     * 审阅回复发送（语音）
     */
    event_report_review_voice,
    /**
     * 发起文件搜索（发出请求就算）
     */
    event_search_file,
    /**
     * 发起消息搜索
     */
    event_search_message,
    /**
     * 启用密码成功（数字）
     */
    event_open_Lock_password_num,
    /**
     * 启用密码成功（手势）
     */
    event_open_lock_password_pattern,
    /**
     * 关闭自动登录
     */
    event_close_autologin,
    /**
     * 更改密码成功（数字）
     */
    event_reset_Lock_password_num,
    /**
     * 更改密码成功（手势）
     */
    event_reset_lock_password_pattern,
    /**
     * 关闭密码
     */
    event_close_lock,
    /**
     * 自动锁定时间设置为“立即”以外的值
     */
    event_set_autolock_timeother,
    /**
     * 套餐类型
     */
    event_plan_id,
    /**
     * 新用户
     */
    event_new_user_login,
}
