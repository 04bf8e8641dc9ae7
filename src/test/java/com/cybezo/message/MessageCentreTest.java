/*
 * Tests the message centre against the StubServer's messages. centre finds the MessageFragment,
 * and page finds the MessageListFragment for a type once its view exists; count gives -1 until
 * then. A local broadcast receiver registered before each test keeps the last unread count the app
 * announced. This lets the tests check the count both in the lists and as broadcast.
 */
package com.cybezo.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.ConstValues;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.orm.LibraryService;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The message centre and the messages the stand-in makes.
 */
public class MessageCentreTest extends MessagesTestSupport {

    private static MessageFragment centre(MessagePageActivity activity) {
        return (MessageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The page of the message centre that lists this type, once its view is there. */
    private static MessageListFragment page(MessagePageActivity activity, MessageType type) {
        for (Fragment f : centre(activity).getChildFragmentManager().getFragments()) {
            // Pages without a created view are skipped, so callers get null rather than a page
            // whose list is not there yet.
            if (f instanceof MessageListFragment && ((MessageListFragment) f).messageType == type && f.getView() != null) {
                return (MessageListFragment) f;
            }
        }
        return null;
    }

    private static int count(MessagePageActivity activity, MessageType type) {
        MessageListFragment page = page(activity, type);
        // -1 matches no count a test waits for, so waits keep polling until the page is ready.
        return page == null ? -1 : page.adapter.getCount();
    }

    /** The unread count the message centre last told the app (-1: none). */
    private int unreadCount = -1;

    private int lastUnreadCount() {
        return unreadCount;
    }

    @Before
    public void hearUnreadCounts() {
        // Registered before anything opens so no announcement is missed; a broadcast without the
        // extra records -1.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                unreadCount = intent.getIntExtra(ConstValues.UNREADCOUNT, -1);
            }
        }, new IntentFilter(ConstValues.ACTION_NOTIFY_MESSAGE_NUM_CHANGED));
    }

    @Test
    public void listsMarksAllReadAndDeletesAfterConfirmation() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        MessagePageActivity activity = openMessageCentre();
        // bob's comment, then the seeded review's invitation and bob's comment on it
        waitUntil(() -> count(activity, MessageType.all) == 3 && lastUnreadCount() == 3);
        MessageListFragment all = page(activity, MessageType.all);
        assertNotNull(findText(all.listView, "计划.txt"));
        // Before mark-all-read, the first message carries its own unread count of 1, and the local
        // store holds the same three messages.
        assertEquals(1, all.adapter.getMessageAt(0).getUnread_count());
        assertEquals(3, LibraryService.getInstance(context).getMessages(MessageType.all).size());

        // Mark-all-read asks first. Choosing ok brings the server count, every listed message and
        // the broadcast count to zero, while the list keeps its three rows.
        centre(activity).markAllReader();
        choose(activity, activity.getString(R.string.ok));
        waitUntil(() -> server.unreadMessageCount("alice@cybezo.test") == 0
                && all.adapter.getCount() == 3 && all.adapter.getMessageAt(0).getUnread_count() == 0);
        assertEquals(0, lastUnreadCount());

        // A long press on the first row offers delete, which asks again before the server and the
        // list both drop to two.
        all.listView.getOnItemLongClickListener().onItemLongClick(all.listView, all.listView.getChildAt(0), 0, 0);
        choose(activity, activity.getString(R.string.delete));
        choose(activity, activity.getString(R.string.ok));
        waitUntil(() -> server.messageCount("alice@cybezo.test") == 2 && all.adapter.getCount() == 2);
    }

    @Test
    public void anEmptyPageSaysSo() throws Exception {
        // This account has no messages, so the all page shows its empty view with the
        // empty-message text.
        signIn("carol@cybezo.test", "carol123");
        MessagePageActivity activity = openMessageCentre();
        waitUntil(() -> page(activity, MessageType.all) != null
                && page(activity, MessageType.all).getView().findViewById(R.id.emptypage).getVisibility() == View.VISIBLE);
        View empty = page(activity, MessageType.all).getView().findViewById(R.id.emptypage);
        assertEquals(activity.getString(R.string.empty_message), ((TextView) empty.findViewById(R.id.blank_text)).getText().toString());
    }

    @Test
    public void othersCommentsSharesInvitationsAndReviewsArriveOnTheirPages() throws Exception {
        signIn("bob@cybezo.test", "bob12345");
        MessagePageActivity activity = openMessageCentre();
        // alice's seeded review invites bob
        waitUntil(() -> count(activity, MessageType.all) == 1);

        // These four actions add four messages to the one seeded invitation, five unread in all,
        // including the review the signed-in user starts.
        server.commentAs("alice@cybezo.test", server.findItemId("计划.txt"), "@Bob 已阅");
        server.shareAs("alice@cybezo.test", server.findItemId("会议记录.txt"), "bob@cybezo.test");
        server.inviteAs("alice@cybezo.test", server.findItemId("图片"), "bob@cybezo.test", "editor");
        server.reviewAs("bob@cybezo.test", "说明审阅", java.util.Collections.singletonList(server.findItemId("readme.txt")));
        assertEquals(5, server.unreadMessageCount("bob@cybezo.test"));

        centre(activity).refersh();
        waitUntil(() -> count(activity, MessageType.all) == 5);
        // The pages follow the menu: all, review, sent invitations, comment, share.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        MessageType[] expected = {MessageType.review, MessageType.collab, MessageType.comment, MessageType.share_link};
        for (int i = 0; i < expected.length; i++) {
            final MessageType type = expected[i];
            // Page 0 is the all page, so page i+1 shows expected[i]. The review page holds two
            // messages and the others one each, and each title must match the menu string at the
            // same index.
            pager.setCurrentItem(i + 1);
            waitUntil(() -> count(activity, type) == (type == MessageType.review ? 2 : 1));
            assertEquals(activity.getString(new int[]{R.string.menu_review_message, R.string.menu_send_message,
                    R.string.menu_comment_message, R.string.menu_share_message}[i]), centre(activity).getCurrentTitle());
        }
        pager.setCurrentItem(1);
        waitUntil(() -> count(activity, MessageType.review) == 2);
        View reviews = page(activity, MessageType.review).listView;
        assertNotNull(findText(reviews, activity.getString(R.string.you_start_one_review)));
        assertNotNull(findText(reviews, "Alice 邀请你参与审阅"));
        // The comment page was built while paging, so its adapter already holds the new comment,
        // read back as a CommentBundle.
        MessageListFragment comments = page(activity, MessageType.comment);
        assertEquals("@Bob 已阅", comments.adapter.getMessageAt(0).getMessageContent(com.cybezo.model.Message.CommentBundle.class).content);
    }
}
