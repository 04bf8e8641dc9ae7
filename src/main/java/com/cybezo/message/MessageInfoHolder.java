/*
 * Fills one row of the message list from a Message. The constructor looks up the row's image,
 * title, text, time and background views once, and the list stores the holder as the row's tag so
 * recycled rows reuse those lookups. bindMessage resets the icon, sets or hides the unread badge,
 * then switches on the message type to decode a type-specific content bundle into the title and
 * preview line. In that preview line, mention and voice markers get a highlight color. The
 * modified time is written last.
 */
package com.cybezo.message;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.model.Message;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.utils.SettingProvider;
import com.cybezo.widget.view.BadgeView;

public class MessageInfoHolder {
    /**
     * One fixed color shared by every highlighted mention and voice marker in preview lines.
     */
    private static final int highlightColor = Color.rgb(0xff, 0x50, 0x3f);
    protected Context context;
    protected ImageView messageImage;
    protected BadgeView badgeView;
    protected TextView titleView;
    protected TextView messageView;
    protected TextView datetimeView;
    protected Message message;
    protected View infoLayout;

    public MessageInfoHolder(Context context, View convertView) {
        this.context = context;
        messageImage = (ImageView) convertView.findViewById(R.id.msg_img);
        // Fields are still null while the constructor runs, so this check always passes and each
        // holder attaches its own badge to the message image.
        if (badgeView == null) {
            badgeView = new BadgeView(this.context, messageImage);
        }
        titleView = (TextView) convertView.findViewById(R.id.title);
        messageView = (TextView) convertView.findViewById(R.id.message);
        datetimeView = (TextView) convertView.findViewById(R.id.datetime);
        infoLayout = convertView.findViewById(R.id.layout_info);
    }

    /**
     * The fragment calls this with a pressed color while a row's dialog is open and with the
     * normal background once it closes.
     */
    public void setBackgroundRes(int id) {
        infoLayout.setBackgroundResource(id);
    }

    public void bindMessage(Message message) {
        this.message = message;
        // Set before the switch so a recycled row never keeps the previous message's icon; types
        // the switch doesn't handle keep this generic icon.
        messageImage.setImageResource(R.drawable.msg_cate_all);

        // Zero or negative counts hide the badge; a count of 3 shows the text "3".
        if (message.getUnread_count() <= 0) {
            badgeView.hide();
        } else {
            badgeView.setText(message.getUnread_count() + "");
            badgeView.show();
        }

        // Loaded once per bind because both the comment and review branches use them as prefixes
        // and highlight targets.
        final String atYouText = context.getString(R.string.someone_at_you_with_bracket);
        final String voiceText = context.getString(R.string.voice_with_bracket);

        // Enum valueOf throws IllegalArgumentException for a type string that isn't a MessageType
        // constant.
        switch (MessageType.valueOf(message.getType())) {
            case comment:
                messageImage.setImageResource(R.drawable.msg_cate_comment);
                Message.CommentBundle bundle = message.getMessageContent(Message.CommentBundle.class);
                if (bundle != null) {
                    titleView.setText(bundle.item_name);
                    if (!bundle.is_voice) {
                        // The plain form applies only when the message doesn't include the current
                        // user and the content doesn't mention them. Otherwise the mention prefix
                        // goes first and is highlighted.
                        if (!this.message.isInclude_current_user() && !SpannableHelper.isMentioned(context, bundle.content)) {
                            messageView.setText(bundle.user_full_name + ": " + bundle.content);
                            // Passes the same text, the all-collaborators label and a grey color.
                            SpannableHelper.highlightText(messageView, bundle.user_full_name + ": " + bundle.content, context.getString(R.string.all_collaber), Color.parseColor("#ff9e9e9e"));
                        } else {
                            // Content goes through formatContent only in the mention form; the
                            // plain form shows it unchanged.
                            String str = atYouText + bundle.user_full_name + ": " + SpannableHelper.formatContent(context, bundle.content);
                            messageView.setText(str);
                            SpannableHelper.highlightKeyword(messageView, atYouText, str, highlightColor);
                        }
                    } else {
                        // Voice comments show the voice label in place of the content, with the
                        // same mention test as text comments.
                        if (!this.message.isInclude_current_user() && !SpannableHelper.isMentioned(context, bundle.content)) {
                            String str = bundle.user_full_name + ": " + voiceText;
                            messageView.setText(str);
                            SpannableHelper.highlightKeyword(messageView, voiceText, str, highlightColor);
                        } else {
                            String str = atYouText + bundle.user_full_name + ": " + voiceText;
                            messageView.setText(str);
                            // When both the mention prefix and the voice label appear, each gets
                            // the same highlight color.
                            SpannableHelper.highlightKeywords(messageView, new String[]{atYouText, voiceText}, str, new int[]{highlightColor, highlightColor});
                        }
                    }
                }
                break;
            case review:
                Message.ReviewBundle messageBundle = message.getMessageContent(Message.ReviewBundle.class);
                messageImage.setImageResource(R.drawable.msg_cate_review);
                if (messageBundle != null) {
                    titleView.setText(messageBundle.review_name);
                    if (messageBundle.is_review_invitation) {
                        // Compares the signed-in contact's id with the review owner; equals is
                        // false when review_owner_id is null, so the invitation text is used then.
                        if (Long.valueOf(SettingProvider.getContact(context).getId()).equals(message.review_owner_id)) {
                            messageView.setText(R.string.you_start_one_review);
                        } else {
                            messageView.setText(context.getString(R.string.someone_invite_join_review, messageBundle.reviewer_full_name));
                        }
                    } else if (!messageBundle.is_voice) {
                        // A text review with null content leaves the preview line unchanged.
                        if (messageBundle.content != null) {
                            if (!this.message.isInclude_current_user() && !SpannableHelper.isMentioned(context, messageBundle.content)) {
                                String str = messageBundle.reviewer_full_name + ": " + messageBundle.content;
                                // In the review branches messageView.setText isn't called; the
                                // text is passed only to SpannableHelper.
                                SpannableHelper.highlightText(messageView, str, context.getString(R.string.all_reviewer), Color.parseColor("#ff9e9e9e"));
                            } else {
                                String str = atYouText + messageBundle.reviewer_full_name + ": " + SpannableHelper.formatContent(context, messageBundle.content);
                                SpannableHelper.highlightKeyword(messageView, atYouText, str, highlightColor);
                            }
                        }
                    } else {
                        // Null content counts as no mention, so isMentioned is never called with
                        // null here.
                        if (!this.message.isInclude_current_user() && (messageBundle.content == null || !SpannableHelper.isMentioned(context, messageBundle.content))) {
                            String str = messageBundle.reviewer_full_name + ": " + voiceText;
                            SpannableHelper.highlightKeywords(messageView, new String[]{voiceText}, str, new int[]{highlightColor});
                        } else {
                            String str = atYouText + messageBundle.reviewer_full_name + ": " + voiceText;
                            SpannableHelper.highlightKeywords(messageView, new String[]{atYouText, voiceText}, str, new int[]{highlightColor, highlightColor});
                        }
                    }
                }
                break;
            case share_link:
                Message.ShareItemBundle shareItemBundle = message.getMessageContent(Message.ShareItemBundle.class);
                messageImage.setImageResource(R.drawable.msg_cate_share);
                // A null item_type skips the whole block. Any type other than "file" gets the
                // folder text.
                if (shareItemBundle != null && shareItemBundle.item_type != null) {
                    titleView.setText(shareItemBundle.item_name);
                    if ("file".equals(shareItemBundle.item_type)) {
                        messageView.setText(context.getString(R.string.someone_share_file_to_you_1, shareItemBundle.sender_full_name));
                    } else {
                        messageView.setText(context.getString(R.string.someone_share_folder_to_you_1, shareItemBundle.sender_full_name));
                    }
                }
                break;
            case collab:
                Message.CollabItemBundle collabItemBundle = message.getMessageContent(Message.CollabItemBundle.class);
                messageImage.setImageResource(R.drawable.msg_cate_cop);
                if (collabItemBundle != null) {
                    titleView.setText(collabItemBundle.item_name);
                    final Resources resources = context.getResources();
                    // The literal is compared first, so a null collab_type is allowed. "group" and
                    // "department" fill sender and group name into two-placeholder strings; any
                    // other value uses the sender-only string.
                    if ("group".equals(collabItemBundle.collab_type)) {
                        final String str = String.format(resources.getString(R.string.collab_title_info_group)
                                , collabItemBundle.sender_name, collabItemBundle.group_name);
                        messageView.setText(str);
                    } else if ("department".equals(collabItemBundle.collab_type)) {
                        final String str = String.format(resources.getString(R.string.collab_title_info_department)
                                , collabItemBundle.sender_name, collabItemBundle.group_name);
                        messageView.setText(str);
                    } else {
                        final String str = String.format(resources.getString(R.string.collab_title_info), collabItemBundle.sender_name);
                        messageView.setText(str);
                    }
                }
                break;
            default:
                break;
        }
        // findViewById returns null when the layout lacks the id, so the time is set only if that
        // view exists.
        if (datetimeView != null) {
            datetimeView.setText(TimeUtils.formatTime(context.getResources(), message.getModified_at()));
        }
    }
}
