/*
 * Tests the comment screen of a file. Each test signs in, opens the comments of a named file
 * through the same redirect a file row uses, waits for the rows to load, and then posts, replies,
 * deletes, or checks who may write. Row texts are read from the ListView's created child views, so
 * only rows that are laid out count. The message-centre host and the swipe, find and choose
 * helpers come from MessagesTestSupport.
 */
package com.cybezo.comments;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.file.FileCommentListActivity;
import com.cybezo.message.MessagePageActivity;
import com.cybezo.message.MessagesTestSupport;
import com.cybezo.model.Item;
import com.cybezo.network.NetworkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comments of a file.
 */
public class FileCommentsTest extends MessagesTestSupport {

    /** Opens the comments of the named file as the app does from a file row. */
    private ActivityController<FileCommentListActivity> openComments(String fileName) {
        // The file is fetched by the id the server holds for that name, so the Item carries what
        // the app itself would hold.
        Item item = NetworkManager.getInstance(context).getFileInfo(server.findItemId(fileName), null);
        MessagePageActivity host = openMessageCentre();
        CybezoRedirector.gotoFileComment(host, item);
        Intent started = shadowOf(host).getNextStartedActivity();
        // The intent that the redirect started is what builds the screen, so its extras match a
        // real tap.
        return Robolectric.buildActivity(FileCommentListActivity.class, started).setup();
    }

    private static ListView list(FileCommentListActivity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    /** The comment texts the rows show, top to bottom. */
    private static List<String> rows(FileCommentListActivity activity) {
        List<String> texts = new ArrayList<String>();
        ListView list = list(activity);
        // Only rows the ListView has created are read, and a row without a desc view, such as an
        // empty-state row, is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView desc = (TextView) list.getChildAt(i).findViewById(R.id.desc);
            if (desc != null) {
                texts.add(desc.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void showsPostsAndMentionsInACollaborationFolder() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        // The other member's message count is taken before posting, because sending a comment must
        // add exactly one message.
        int messages = server.messageCount("bob@cybezo.test");
        FileCommentListActivity activity = openComments("计划.txt").get();
        waitUntil(() -> rows(activity).size() >= 1);
        assertEquals("计划已更新，请查看", rows(activity).get(0));
        int count = rows(activity).size();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_input).getVisibility());

        // "@" in a collaboration folder opens the member picker
        EditText input = (EditText) activity.findViewById(R.id.msg_input);
        // Appending "@" in a collaboration folder starts the member picker at once, and its typed
        // id is "file_" followed by the file's server id.
        input.getText().append("@");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cybezo.contacts.CollabFolderAtContact", picker.getComponent().getClassName());
        assertEquals("file_" + server.findItemId("计划.txt"), picker.getStringExtra("item_typed_id"));

        input.setText("收到，明天开始");
        activity.findViewById(R.id.send).performClick();
        // The new comment shows up last, at the old row count, and the input is cleared after
        // sending.
        waitUntil(() -> rows(activity).size() == count + 1);
        assertEquals("收到，明天开始", rows(activity).get(count));
        assertEquals("", input.getText().toString());
        assertEquals(messages + 1, server.messageCount("bob@cybezo.test"));
    }

    @Test
    public void swipeMenuRepliesAndDeletes() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        // A comment by the signed-in user is added on the server first, so the list holds one
        // comment of the user's own to delete next to the other member's.
        server.commentAs("alice@cybezo.test", server.findItemId("计划.txt"), "我来删掉");
        FileCommentListActivity activity = openComments("计划.txt").get();
        waitUntil(() -> rows(activity).contains("我来删掉"));
        int bobs = rows(activity).indexOf("计划已更新，请查看");
        int mine = rows(activity).indexOf("我来删掉");

        // Bob's comment: reply puts "@Bob " into the input
        swipeLeft(list(activity), bobs);
        View reply = findText(list(activity), activity.getString(R.string.report));
        assertNotNull(reply);
        reply.performClick();
        assertEquals("@Bob ", ((EditText) activity.findViewById(R.id.msg_input)).getText().toString());

        // Own comment: delete after confirmation
        swipeLeft(list(activity), mine);
        findText(list(activity), activity.getString(R.string.delete)).performClick();
        // Delete asks for confirmation first, and only choosing delete in that dialog removes the
        // comment.
        choose(activity, activity.getString(R.string.delete));
        waitUntil(() -> !rows(activity).contains("我来删掉"));
        assertTrue(rows(activity).contains("计划已更新，请查看"));
    }

    @Test
    public void receiversWithoutAccessAreReported() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        FileCommentListActivity activity = openComments("计划.txt").get();
        waitUntil(() -> rows(activity).size() >= 1);
        ((EditText) activity.findViewById(R.id.msg_input)).setText("@Carol 你也看看");
        activity.findViewById(R.id.send).performClick();
        // Mentioning a user who has no access to the file makes the send show a dialog fragment
        // tagged AccessException that names that user.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("AccessException") != null);
        View box = activity.getSupportFragmentManager().findFragmentByTag("AccessException").getView();
        assertNotNull(findText(box, activity.getString(R.string.comment_receivers_no_access, "Carol")));
    }

    @Test
    public void inputIsHiddenWithoutTheRightToComment() throws Exception {
        // The invitation to the folder holding the file grants uploader rights; once accepted,
        // that user may read the comments but not write, so the input is gone and the
        // empty-comment row shows.
        long collab = server.inviteAs("alice@cybezo.test", server.findItemId("文档"), "carol@cybezo.test", "uploader");
        signIn("carol@cybezo.test", "carol123");
        assertTrue(NetworkManager.getInstance(context).acceptCollabInfo(collab, null));
        FileCommentListActivity activity = openComments("季度报告.pdf").get();
        waitUntil(() -> findText(list(activity), activity.getString(R.string.empty_comment)) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_input).getVisibility());
    }

    @Test
    public void aRecreatedScreenShowsItsCommentsAgain() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        ActivityController<FileCommentListActivity> controller = openComments("计划.txt");
        waitUntil(() -> rows(controller.get()).size() >= 1);
        // recreate() destroys and rebuilds the activity, and the new instance must load its
        // comments again by itself.
        controller.recreate();
        waitUntil(() -> rows(controller.get()).size() >= 1);
    }
}
