/*
 * Runs one file-search session through its queries in order. Each query goes into the shared
 * search box through type, which waits until the loading view is gone. An unmatched query shows
 * the blank page, and a match puts a background highlight over the typed part of the name. A
 * folder row starts FileBrowserActivity, and a row's delete button, confirmed by the dialog's
 * second choice, moves the file to the server's trash and shows a success toast.
 */
package com.cybezo.search;

import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.AppTestSupport;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.contacts.ContactsTabTest;
import com.cybezo.file.FileBrowserActivity;
import com.cybezo.model.SearchItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileSearchTest extends AppTestSupport {

    private SearchActivity search;
    private ListView list;

    private void type(String text) throws Exception {
        ((EditText) search.findViewById(R.id.search_content)).setText(text);
        waitUntil(() -> search.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    /**
     * Finds the adapter position by the SearchItem's plain name rather than its displayed,
     * highlighted text. A missing name fails the test at once with an AssertionError.
     */
    private int rowOf(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((SearchItem) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void searchHighlightsMatchesOpensFoldersAndDeletesFromTheRow() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        ContactsTabTest.Host main = Robolectric.buildActivity(ContactsTabTest.Host.class).setup().get();
        CybezoRedirector.gotoSearchFile(main);
        search = followStart(main, SearchActivity.class);
        list = (ListView) search.findViewById(R.id.search_list);

        type("nothing-matches-this");
        assertEquals(View.VISIBLE, search.findViewById(R.id.blankpage).getVisibility());

        type("会议");
        View row = list.getAdapter().getView(rowOf("会议记录.txt"), null, list);
        Spanned name = (Spanned) ((TextView) row.findViewById(R.id.album_name)).getText();
        assertEquals("会议记录.txt", name.toString());
        // Only the first background span is checked, and it must cover exactly the typed query
        // inside the full name.
        BackgroundColorSpan span = name.getSpans(0, name.length(), BackgroundColorSpan.class)[0];
        assertEquals("会议", name.subSequence(name.getSpanStart(span), name.getSpanEnd(span)).toString());

        type("文档");
        int folder = rowOf("文档");
        list.performItemClick(list.getAdapter().getView(folder, null, list), folder, folder);
        assertEquals(FileBrowserActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        type("logo");
        list.getAdapter().getView(rowOf("logo.png"), null, list).findViewById(R.id.Delete).performClick();
        // The main looper is idled so the PopDialog fragment is committed before it is looked up.
        // Position 1 of its list is the choice that confirms the delete.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("PopDialog");
        ListView choices = (ListView) confirm.getDialog().findViewById(R.id.dialog_list);
        choices.performItemClick(null, 1, 1);
        waitUntil(() -> server.isInTrash(server.findItemId("logo.png")));
        waitUntil(() -> lastToast() != null && lastToast().contains("删除成功"));
    }
}
