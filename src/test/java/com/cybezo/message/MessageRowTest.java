package com.cybezo.message;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.model.Message;
import com.cybezo.model.UserInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A review invitation's row says who started the review (MessageInfoHolder compares ids by value,
 * and a message without an owner is someone else's); a voice review comment's row, which has no
 * text, says who sent the recording.
 */
public class MessageRowTest extends MessagesTestSupport {

    private static final String INVITATION = "{\"review_id\":5,\"reviewer_full_name\":\"Bob\",\"review_name\":\"方案\",\"is_review_invitation\":true}";

    private String bind(Long reviewOwnerId, String content) {
        View row = LayoutInflater.from(context).inflate(R.layout.message_item, null);
        Message message = new Message();
        message.id = 1L;
        message.type = "review";
        message.review_owner_id = reviewOwnerId;
        message.message_content = content;
        new MessageInfoHolder(context, row).bindMessage(message);
        return ((TextView) row.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void reviewInvitationNamesItsOwner() {
        UserInfo alice = signIn("alice@cybezo.test", "alice123");
        assertEquals(context.getString(R.string.you_start_one_review), bind(new Long(alice.getId()), INVITATION));
        assertEquals(context.getString(R.string.someone_invite_join_review, "Bob"), bind(null, INVITATION));
    }

    @Test
    public void aVoiceReviewCommentNamesItsSender() {
        signIn("alice@cybezo.test", "alice123");
        assertEquals("Bob: " + context.getString(R.string.voice_with_bracket),
                bind(null, "{\"review_id\":5,\"reviewer_full_name\":\"Bob\",\"review_name\":\"方案\",\"is_voice\":true}"));
    }
}
