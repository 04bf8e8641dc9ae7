/*
 * Uploads 45 files named report-0 to report-44 to folder 0. It then checks that file search shows
 * 20 results per page and loads the next page once FileSearchFragment is told the list was
 * scrolled and came to rest. A new query must show only its own first page. A second test gives
 * FileListFilterAdapter a SearchItem whose highlighted_name wraps two matches in matchedKeywords
 * tags.
 */
package com.cybezo.search;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.AppTestSupport;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.contacts.ContactsTabTest;
import com.cybezo.file.adapter.FileListFilterAdapter;
import com.cybezo.model.SearchItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The rules file search rests on: paging belongs to one query, and each highlight covers its own
 * match.
 */
public class SearchPagingTest extends AppTestSupport {

    @Test
    public void aNewQueryStartsAtItsFirstPageAfterPagingAnother() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        for (int i = 0; i < 45; i++) {
            server.uploadAs("alice@cybezo.test", 0, "report-" + i + ".txt", "x".getBytes("UTF-8"));
        }
        ContactsTabTest.Host main = Robolectric.buildActivity(ContactsTabTest.Host.class).setup().get();
        CybezoRedirector.gotoSearchFile(main);
        final SearchActivity search = followStart(main, SearchActivity.class);
        final ListView list = (ListView) search.findViewById(R.id.search_list);
        FileSearchFragment fragment = (FileSearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.content);

        ((EditText) search.findViewById(R.id.search_content)).setText("report-");
        waitUntil(() -> list.getAdapter().getCount() == 20);
        // The listener calls are made by hand, as the list would make them: firstVisible 11,
        // visibleCount 0 and total 20, then an idle state. Together they make the fragment fetch a
        // second page, bringing the count to 40.
        fragment.onScroll(list, 11, 0, 20);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> list.getAdapter().getCount() == 40);

        // 11 files match report-1 (report-1 and report-10 to report-19): one page, shown alone.
        ((EditText) search.findViewById(R.id.search_content)).setText("report-1");
        // After loading ends, exactly 11 rows means the new query's results replaced the 40
        // earlier rows rather than extending them.
        waitUntil(() -> search.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(11, list.getAdapter().getCount());
    }

    @Test
    public void eachHighlightCoversItsOwnMatch() {
        ContactsTabTest.Host host = Robolectric.buildActivity(ContactsTabTest.Host.class).setup().get();
        SearchItem item = new SearchItem();
        item.setId(1L);
        item.setType("file");
        item.setName("ab-abcd.txt");
        item.setSize(1L);
        item.setModified_at(1L);
        // Both tagged words start with ab. In the plain name ab-abcd.txt the first span must cover
        // offsets 0 to 2 and the second 3 to 7, so each tag's own position, not the first place
        // its text occurs, decides where its span falls.
        item.highlighted_name = "<matchedKeywords>ab</matchedKeywords>-<matchedKeywords>abcd</matchedKeywords>.txt";
        // The adapter gets null for its other two arguments and the single item through
        // replaceResource. getView with a null parent renders the row without any list.
        FileListFilterAdapter adapter = new FileListFilterAdapter(host, null, null);
        adapter.replaceResource(Arrays.asList(item));
        View row = adapter.getView(0, null, null);
        Spanned name = (Spanned) ((TextView) row.findViewById(R.id.album_name)).getText();
        BackgroundColorSpan[] spans = name.getSpans(0, name.length(), BackgroundColorSpan.class);
        assertEquals("ab", name.subSequence(name.getSpanStart(spans[0]), name.getSpanEnd(spans[0])).toString());
        assertEquals("abcd", name.subSequence(name.getSpanStart(spans[1]), name.getSpanEnd(spans[1])).toString());
    }
}
