/*
 * Drives message opening against the test server. Each test signs in, fetches the user's messages
 * of one type through NetworkManager as the message centre does, and hands one of them to
 * CybezoRedirector.openMessage from a freshly built message centre. It then builds whichever
 * activity the captured intent names. The open helper checks that the expected screen was the one
 * started and replays that same intent, so the message's extras reach the new screen unchanged.
 * Waits poll the view tree or the server, because loading, marking read and sending finish only
 * after setup returns. The server's per-user unread counter is read first and compared afterwards.
 */
package com.cybezo.message;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.collab.CollabInfoActivity;
import com.cybezo.comments.CommentDetailActivity;
import com.cybezo.model.Message;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.network.NetworkManager;
import com.cybezo.review.ReviewCommentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening a message: a comment's thread, a collaboration invitation, a review's comments.
 */
public class OpenMessageTest extends MessagesTestSupport {

    /** The signed-in user's messages of a type, as the message centre gets them. */
    private List<Message> messages(MessageType type) {
        // Asks for page 1 with a null third argument. Tests index into the returned messages list,
        // so get(0) is the first message the server returns for that type.
        return NetworkManager.getInstance(context).getMessages(type, 1, null).messages;
    }

    /** Opens the message as a tap on its row does; the screen it starts. */
    private <T extends android.app.Activity> ActivityController<T> open(Message message, Class<T> expected) {
        // A real message centre is built as the caller so openMessage starts from the same screen
        // a row tap would. The started intent is read from its shadow rather than followed, so the
        // test can build the target with a controller of its own.
        MessagePageActivity host = openMessageCentre();
        CybezoRedirector.openMessage(host, message);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Comparing class names fails at once, with a readable message, when a message type routes
        // to a screen other than the expected one.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible. The controller is
        // returned, so the recreate test can keep it while the others call get().
        return Robolectric.buildActivity(expected, started).setup();
    }

    /**
     * Counts only the thread's entries, since header views are included in the adapter's count and
     * are subtracted. While the list is not yet in the layout it returns -1, so waits such as >= 1
     * keep polling instead of throwing.
     */
    private static int threadSize(CommentDetailActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        return list == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /**
     * Bob's comment on the file gives Alice one unread comment message. The wait for two or more
     * rows comes before the size is recorded, so the later send can be checked as exactly one more
     * row.
     */
    @Test
    public void aCommentMessageOpensTheThreadAndIsMarkedRead() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        server.commentAs("bob@cybezo.test", server.findItemId("计划.txt"), "再看一下");
        Message message = messages(MessageType.comment).get(0);
        assertEquals(1, message.getUnread_count());
        // Taken before the message is opened, so the check after loading compares against this
        // baseline rather than against a fixed count.
        int unread = server.unreadMessageCount("alice@cybezo.test");
        CommentDetailActivity activity = open(message, CommentDetailActivity.class).get();
        waitUntil(() -> threadSize(activity) >= 2);
        int size = threadSize(activity);
        assertEquals("计划.txt", textOf(activity, R.id.album_name));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        waitUntil(() -> server.unreadMessageCount("alice@cybezo.test") == unread - 1);

        // "@" opens the member picker of the file's comments
        ((EditText) activity.findViewById(R.id.msg_input)).getText().append("@");
        // Appending a lone "@" to the input starts the member picker of the file's comments. The
        // check looks only at the started activity's class name.
        assertEquals("com.cybezo.contacts.FileCommentDetailAtMember",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((TextView) activity.findViewById(R.id.msg_input)).setText("好的");
        // The send must add exactly one row to the size captured earlier. A reply shown twice, or
        // not at all, never satisfies the wait.
        activity.findViewById(R.id.send).performClick();
        waitUntil(() -> threadSize(activity) == size + 1);
    }

    /**
     * Alice invites Carol as editor before Carol signs in, so this invitation is what get(0) picks
     * from Carol's collab messages.
     */
    @Test
    public void anInvitationIsAcceptedAndThenOpensTheFolder() throws Exception {
        server.inviteAs("alice@cybezo.test", server.findItemId("文档"), "carol@cybezo.test", "editor");
        signIn("carol@cybezo.test", "carol123");
        CollabInfoActivity activity = open(messages(MessageType.collab).get(0), CollabInfoActivity.class).get();
        TextView accept = (TextView) activity.findViewById(R.id.accept);
        // The accept button's label reaches accept_folder once the invitation's details have
        // loaded. After the tap it changes to open_folder, and the folder then appears in Carol's
        // listing of folder 0.
        waitUntil(() -> activity.getString(R.string.accept_folder).equals(accept.getText().toString()));
        assertEquals("文档", textOf(activity, R.id.name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_body).getVisibility());

        accept.performClick();
        waitUntil(() -> activity.getString(R.string.open_folder).equals(accept.getText().toString()));
        assertTrue(server.listFolder("carol@cybezo.test", 0).contains("文档"));
    }

    @Test
    public void anInvalidInvitationShowsOnlyTheNotice() throws Exception {
        server.inviteAs("alice@cybezo.test", server.findItemId("图片"), "bob@cybezo.test", "viewer");
        signIn("bob@cybezo.test", "bob12345");
        // The regex rewrites only the digits of the collab_id key inside the message's JSON
        // content. The message still routes to CollabInfoActivity, but with an id the server does
        // not hold.
        Message message = messages(MessageType.collab).get(0);
        // the invitation no longer exists on the server
        message.message_content = message.message_content.replaceAll("\"collab_id\":\\d+", "\"collab_id\":987654");
        CollabInfoActivity activity = open(message, CollabInfoActivity.class).get();
        // Once loading ends, the reject notice must be visible while the invitation body stays
        // hidden.
        waitUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reject_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.content_body).getVisibility());
    }

    @Test
    public void aReviewMessageOpensTheReviewsCommentsWhereOneIsAdded() throws Exception {
        // Bob opens his first review message, whose comment list starts with exactly one comment.
        // His new comment must raise Alice's unread count by one and become the review content
        // Alice sees.
        signIn("bob@cybezo.test", "bob12345");
        int aliceUnread = server.unreadMessageCount("alice@cybezo.test");
        ReviewCommentActivity activity = open(messages(MessageType.review).get(0), ReviewCommentActivity.class).get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() == 1 && findText(list, "第二页的数字需要核对") != null);

        // the comment box refuses a blank comment and keeps it
        TextView input = (TextView) activity.findViewById(R.id.msg_input);
        assertTrue(input.isShown());
        // Two spaces count as blank: the send click leaves the input text untouched and adds no
        // row. A real comment, below, lands in the list.
        input.setText("  ");
        activity.findViewById(R.id.send).performClick();
        assertEquals("  ", input.getText().toString());

        input.setText("已核对");
        activity.findViewById(R.id.send).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2 && findText(list, "已核对") != null);
        assertEquals(aliceUnread + 1, server.unreadMessageCount("alice@cybezo.test"));
        // Signing in as Alice switches the session, so messages(...) now returns Alice's review
        // messages. Their content bundle carries the latest comment together with its author's
        // full name.
        signIn("alice@cybezo.test", "alice123");
        Message.ReviewBundle review = messages(MessageType.review).get(0).getMessageContent(Message.ReviewBundle.class);
        assertEquals("Bob: 已核对", review.reviewer_full_name + ": " + review.content);
    }

    @Test
    public void aRecreatedThreadShowsItsCommentsAgain() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        ActivityController<CommentDetailActivity> controller = open(messages(MessageType.comment).get(0), CommentDetailActivity.class);
        waitUntil(() -> threadSize(controller.get()) >= 1);
        // recreate() rebuilds the activity from the same intent. The second wait proves that the
        // thread loads into the new instance, and the last check that its header views are there.
        controller.recreate();
        waitUntil(() -> threadSize(controller.get()) >= 1);
        assertNotNull(controller.get().findViewById(R.id.album_name));
    }
}
