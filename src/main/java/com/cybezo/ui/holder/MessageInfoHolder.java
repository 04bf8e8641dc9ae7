/*
 * Binds one Message to a row in a message list: a category icon, an unread badge, a title, a
 * one-line preview and a relative time. The constructor looks up the row's views once and anchors
 * a badge to the icon. update then picks a branch from the message type, parses the matching
 * content bundle, and fills the title and preview from it. Previews that mention the current user
 * get a "[有人@你]" prefix, and voice notes show "[语音]", both drawn in one highlight color. setupView
 * is empty, so update is where the row gets its data.
 */
package com.cybezo.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.model.Message;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.ui.view.BadgeView;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;

public class MessageInfoHolder extends BaseViewHolder {

    protected ImageView mMsgimg;
    protected Message mMessage;
    protected BadgeView mItemBadge;
    protected TextView mTitle, message, datetime;
    /**
     * Shared highlight color (RGB 255, 80, 63) for the mention prefix and the voice marker in
     * every preview branch.
     */
    private static final int color_span = Color.rgb(0xff, 0x50, 0x3f);

    public MessageInfoHolder(Context context, View convertview) {
        super(context, convertview);
        mMsgimg = (ImageView) convertview.findViewById(R.id.msg_img);

        // The badge wraps the icon view, so mMsgimg has to be found before this line.
        if (mItemBadge == null)
            mItemBadge = new BadgeView(mContext, mMsgimg);

        mTitle = (TextView) convertview.findViewById(R.id.title);
        message = (TextView) convertview.findViewById(R.id.message);
        datetime = (TextView) convertview.findViewById(R.id.datetime);
    }

    @Override
    public void setupView(Bundle args) {

    }


    /**
     * Rows are recycled, so the icon and badge are set on every call. A branch whose bundle parses
     * to null leaves the title and preview with the previous message's text. A zero or negative
     * unread count hides the badge, while a count of 3 shows "3".
     */
    public void update(Message msg) {
        this.mMessage = msg;
        // Generic icon first, so a type with no case below still gets a neutral icon.
        mMsgimg.setImageResource(R.drawable.msg_cate_all);

        if (msg.getUnread_count() <= 0) {
            mItemBadge.hide();
        } else {
            mItemBadge.setText("" + msg.getUnread_count());
            mItemBadge.show();
        }

        // Enum valueOf throws IllegalArgumentException for a type string that is not a MessageType
        // constant.
        switch (MessageType.valueOf(msg.getType())) {
            case comment:
                mMsgimg.setImageResource(R.drawable.msg_cate_comment);
                Message.CommentBundle comment = msg.getMessageContent(Message.CommentBundle.class);
                if (comment == null)
                    break;
                mTitle.setText(comment.item_name);
                // A voice comment ends the case here, so the text preview logic below only runs
                // for text comments.
                if (comment.is_voice) {
                    String voice_text = "[语音]";
                    // The mention check passes if the message's include-current-user flag is set
                    // or if SpannableHelper.checkedAtMe finds a mention in the content.
                    if (mMessage.isInclude_current_user() || SpannableHelper.checkedAtMe(mContext, comment.content)) {
                        String at_prefix = "[有人@你]";
                        String str = at_prefix + comment.user_full_name + ": " + voice_text;
                        message.setText(str);
                        // Both markers are colored, e.g. "[有人@你]Ann: [语音]" highlights the prefix
                        // and the trailing voice marker.
                        SpannableHelper.setColorSpan(message, new String[]{at_prefix, voice_text}, str, new int[]{color_span, color_span});
                    } else {
                        String str = comment.user_full_name + ": " + voice_text;
                        message.setText(str);
                        SpannableHelper.setColorSpan(message, voice_text, str, color_span);
                    }
                    break;
                }
                if (mMessage.isInclude_current_user() || SpannableHelper.checkedAtMe(mContext, comment.content)) {
                    String at_prefix = "[有人@你]";
                    // With a mention, the content goes through getMessagePartternString and only
                    // the prefix is colored. Without one, the whole line goes to
                    // setMessageSpannable for its own styling.
                    String str = at_prefix + comment.user_full_name + ": " + SpannableHelper.getMessagePartternString(mContext, comment.content);
                    message.setText(str);
                    SpannableHelper.setColorSpan(message, at_prefix, str, color_span);
                } else {
                    message.setText(comment.user_full_name + ": " + comment.content);
                    SpannableHelper.setMessageSpannable(message, comment.user_full_name + ": " + comment.content);
                }
                break;
            case review:
                Message.ReviewBundle review = msg.getMessageContent(Message.ReviewBundle.class);
                mMsgimg.setImageResource(R.drawable.msg_cate_review);
                if (review != null) {
                    mTitle.setText(review.review_name);
                    // For an invitation, the signed-in contact's id is compared with
                    // review_owner_id to choose "you started" or "X invited you" wording.
                    // review_owner_id is unboxed, so it must be set on invitation messages.
                    if (review.is_review_invitation) {
                        if (SettingProvider.getContact(mContext).getId() == mMessage.review_owner_id.longValue())
                            message.setText("你发起了审阅");
                        else
                            message.setText(review.reviewer_full_name + "邀请你加入审阅");
                    } else {
                        String voice_text = "[语音]";
                        // A non-voice review with null content leaves the preview line unchanged.
                        if (review.content != null || review.is_voice) {
                            if (review.is_voice) {
                                if (mMessage.isInclude_current_user() || SpannableHelper.checkedAtMe(mContext, review.content)) {
                                    String at_prefix = "[有人@你]";
                                    String str = at_prefix + review.reviewer_full_name + ": " + voice_text;
                                    message.setText(str);
                                    SpannableHelper.setColorSpan(message, new String[]{at_prefix, voice_text}, str, new int[]{color_span, color_span});
                                } else {
                                    String str = review.reviewer_full_name + ": " + voice_text;
                                    message.setText(str);
                                    SpannableHelper.setColorSpan(message, new String[]{voice_text}, str, new int[]{color_span});
                                }
                            } else {
                                if (mMessage.isInclude_current_user() || SpannableHelper.checkedAtMe(mContext, review.content)) {
                                    String at_prefix = "[有人@你]";
                                    String str = at_prefix + review.reviewer_full_name + ": " + SpannableHelper.getMessagePartternString(mContext, review.content);
                                    message.setText(str);
                                    SpannableHelper.setColorSpan(message, at_prefix, str, color_span);
                                } else {
                                    // Unlike the comment branch, there is no separate setText
                                    // here; setMessageSpannable alone fills the preview.
                                    String str = review.reviewer_full_name + ": " + review.content;
                                    SpannableHelper.setMessageSpannable(message, str);
                                }
                            }
                        }
                    }
                }
                break;

            case share_link:
                Message.ShareItemBundle shareinfo = msg.getMessageContent(Message.ShareItemBundle.class);
                mMsgimg.setImageResource(R.drawable.msg_cate_share);
                // A share needs a non-null item_type: "file" selects the file wording, and any
                // other value selects the folder wording.
                if (shareinfo != null && shareinfo.item_type != null) {
                    mTitle.setText(shareinfo.item_name);
                    if ("file".equals(shareinfo.item_type)) {
                        message.setText(shareinfo.sender_full_name + "分享了文件给你");
                    } else {
                        message.setText(shareinfo.sender_full_name + "分享了文件夹给你");
                    }
                }
                break;

            case collab:
                Message.CollabItemBundle collab = msg.getMessageContent(Message.CollabItemBundle.class);
                mMsgimg.setImageResource(R.drawable.msg_cate_cop);
                if (collab != null) {
                    mTitle.setText(collab.item_name);
                    // Group collaborations fill the group template with sender and group name,
                    // while all others use the sender-only template.
                    if ("group".equals(collab.collab_type)) {
                        String collaber = String.format(mContext.getResources().getString(R.string.collab_title_info_group), collab.sender_name, collab.group_name);
                        message.setText(collaber);
                    } else {
                        String collaber = String.format(mContext.getResources().getString(R.string.collab_title_info), collab.sender_name);
                        message.setText(collaber);
                    }
                }
                break;
        }

        // findViewById returns null when the layout has no datetime view, so such rows skip the
        // timestamp.
        if (datetime != null) {
            datetime.setText(Utils.getMessageInterval(msg.getModified_at()));
        }
    }
}
