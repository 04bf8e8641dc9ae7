/*
 * Binds one Review entry to a row in a review thread: an avatar, the author's name, the formatted
 * creation time, and either a text body or a voice-note bar. Tapping the avatar or the name marks
 * the author active and opens their contact detail. Clicks on the voice bar go to the
 * PlayVoiceListener the caller passes in. Views are looked up once in the constructor and
 * updateValue refills them for each item; the Handler parameter is not read here.
 */
package com.cybezo.ui.holder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.baseutils.ImageLoaderHelper;
import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.framework.BaseActivity;
import com.cybezo.media.PlayVoiceListener;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Review;
import com.cybezo.utils.Utils;

public class ReviewInfoHolder extends BaseViewHolder {

    public ImageView icon;
    public TextView name, time;
    public LinearLayout content;
    public View voice_frame, text_frame;
    public ImageView voiceImg;
    public static final String TAG = "ReviewInfoHolder";

    public ReviewInfoHolder(Context context, View convertview) {
        super(context, convertview);
        icon = (ImageView) convertview.findViewById(R.id.icon);
        name = (TextView) convertview.findViewById(R.id.name);
        time = (TextView) convertview.findViewById(R.id.time);
        content = (LinearLayout) convertview.findViewById(R.id.content);
        voice_frame = convertview.findViewById(R.id.voice_frame);
        text_frame = convertview.findViewById(R.id.text_frame);
        // voice_img is looked up inside voice_frame, so the layout must contain voice_frame.
        voiceImg = (ImageView) voice_frame.findViewById(R.id.voice_img);
    }

    @Override
    public void setupView(Bundle args) {
    }


    public void updateValue(final BaseActivity activity, final Review message, PlayVoiceListener playVoiceListen, Handler palyVoiceHandler) {
        if (icon != null) {
            // The avatar is reset to the default first, so a recycled row never keeps the previous
            // author's photo while the new one loads or when there is none.
            icon.setImageResource(R.drawable.contacts_figure_default);
            // Only a non-empty profile picture key triggers a thumbnail load, keyed by that key
            // and the user id.
            if (message.user.getProfile_pic_key() != null && !"".equals(message.user.getProfile_pic_key())) {

                ImageLoaderHelper.getInstance(activity).loadUserPhotoThumber(icon, message.user.getProfile_pic_key(), message.user.getId());
            }
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    message.user.setIs_active(true);
                    // This uses mContext cast to BaseActivity rather than the activity parameter,
                    // so the holder must be built with a BaseActivity context.
                    CybezoRedirector.gotoContactDetail(((BaseActivity) mContext), message.user);
                }
            });
        }
        if (name != null) {
            name.setText(message.user.getName());
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    message.user.setIs_active(true);
                    CybezoRedirector.gotoContactDetail(((BaseActivity) mContext), message.user);
                }
            });
        }
        if (time != null) {
            time.setText(Utils.formatDateTime(message.created_at));
        }
        if (content != null) {

            // Exactly one frame is shown, chosen by CommentItemBundle.isVoice, so recycled rows
            // switch cleanly between text and voice.
            if (!DataTypes.CommentItemBundle.isVoice(message)) {
                if (voice_frame != null) {
                    voice_frame.setVisibility(View.GONE);
                }
                if (text_frame != null) {
                    text_frame.setVisibility(View.VISIBLE);
                }
                // desc is read from text_frame without a null check, so text reviews require
                // text_frame in the layout. Voice reviews likewise require voice_frame.
                TextView desc = (TextView) text_frame.findViewById(R.id.desc);
                SpannableHelper.setMessageSpannable(desc, message.content);
            } else {
                if (voice_frame != null) {
                    voice_frame.setVisibility(View.VISIBLE);
                }
                if (text_frame != null) {
                    text_frame.setVisibility(View.GONE);
                }
                voice_frame.setOnClickListener(playVoiceListen);
                TextView voice_length = (TextView) voice_frame.findViewById(R.id.voice_length);
                // The length is shown with a '' suffix and floored at 1: a length of 0 or less
                // shows "1''", and 12 shows "12''".
                if (message.voice_length <= 0) {
                    voice_length.setText("1''");
                } else {
                    voice_length.setText(message.voice_length + "''");
                }
            }
        }
    }
}
