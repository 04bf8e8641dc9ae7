package com.cybezo.preview;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alibaba.fastjson.JSON;
import com.artifex.mupdf.MuPDFReaderView;
import com.cybezo.R;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.imageContainer.ImageDecoderFragment;
import com.cybezo.decoder.pdfcontainer.PdfDecoderFragment;
import com.cybezo.doc.ViewerTestSupport;
import com.cybezo.file.FileBrowserActivity;
import com.cybezo.model.Item;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.JSONItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The other version's preview browser, which no screen of the program starts: opened with a
 * picture and its folder's files, it fetches each file's preview from the server as its page is
 * selected and shows it on the page made for its kind.
 */
public class PreviewBrowserTest extends ViewerTestSupport {

    @Test
    public void showsThePictureThenThePdfOfTheList() throws Exception {
        signInAlice();
        ArrayList<FileItem> files = new ArrayList<FileItem>();
        files.add(fileItem(named(filesOf("图片"), "logo.png")));
        files.add(fileItem(named(filesOf("文档"), "季度报告.pdf")));
        Intent intent = new Intent(context, SimpleBrowserActivity.class)
                .putExtra("ItemInfo", files.get(0)).putExtra("ItemLists", files);
        final SimpleBrowserActivity browser = Robolectric.buildActivity(SimpleBrowserActivity.class, intent).setup().get();

        waitUntil(() -> page(browser, ImageDecoderFragment.class) != null && pictureShown(page(browser, ImageDecoderFragment.class)));
        assertEquals(View.GONE, browser.findViewById(R.id.preview_actions).getVisibility());

        ((ViewPager) browser.findViewById(R.id.preview_pager)).setCurrentItem(1);
        waitUntil(() -> page(browser, PdfDecoderFragment.class) != null
                && ((ViewGroup) page(browser, PdfDecoderFragment.class).getView()).getChildAt(0) instanceof MuPDFReaderView);
        assertEquals(1, ((MuPDFReaderView) ((ViewGroup) page(browser, PdfDecoderFragment.class).getView()).getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void aFileOfACommentMessageOpensItsFolder() throws Exception {
        signInAlice();
        FileItem logo = fileItem(named(filesOf("图片"), "logo.png"));
        FolderItem folder = new FolderItem();
        folder.setId(server.findItemId("图片"));
        folder.setName("图片");
        folder.setType("folder");
        ArrayList<FolderItem> path = new ArrayList<FolderItem>();
        path.add(folder);
        Intent intent = new Intent(context, CommentMessageBrowserActivity.class)
                .putExtra("ItemInfo", logo).putExtra("path", path);
        CommentMessageBrowserActivity browser = Robolectric.buildActivity(CommentMessageBrowserActivity.class, intent).setup().get();

        ViewGroup actions = (ViewGroup) browser.findViewById(R.id.preview_actions);
        assertEquals("打开所在文件夹", ((TextView) actions.getChildAt(0)).getText().toString());
        actions.getChildAt(0).performClick();
        FileBrowserActivity folderScreen = followStart(browser, FileBrowserActivity.class);
        assertEquals(folder.getId(), ((Item) folderScreen.getIntent().getSerializableExtra("root_item")).getId());
        assertTrue(browser.isFinishing());
    }

    static FileItem fileItem(Item item) {
        return JSON.parseObject(JSON.toJSONString(item), JSONItem.class).convertToFile();
    }

    @SuppressWarnings("unchecked")
    static <T extends Previewable> T page(SimpleBrowserActivity browser, Class<T> type) {
        for (Fragment fragment : browser.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return (T) fragment;
            }
        }
        return null;
    }

    /** The picture side of the switcher shows, the progress is gone. */
    static boolean pictureShown(ImageDecoderFragment page) {
        View view = page.getView();
        return ((ViewSwitcher) view.findViewById(R.id.switcher)).getDisplayedChild() == 0
                && view.findViewById(R.id.donut_progress).getVisibility() == View.GONE;
    }
}
