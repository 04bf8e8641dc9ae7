/*
 * Exercises SimpleBrowserActivity and CommentMessageBrowserActivity by building them straight from
 * intents. The extras carry the file to show (ItemInfo) and, optionally, the list to page through
 * (ItemLists), a file version (FileOriginVersion) or a folder chain (path). Files come from the
 * server's listings and pass through fileItem, a JSON round trip that yields the FileItem the
 * intents expect. Pages load asynchronously, so each assertion first waits until page finds an
 * attached fragment of the expected decoder type whose content view has settled, and only then
 * inspects that view.
 */
package com.cybezo.preview;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.network.NetworkManager;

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
        // Two files from different folders form the list. ItemInfo is the first of them, so the
        // pager opens at position 0 on the picture.
        files.add(fileItem(named(filesOf("图片"), "logo.png")));
        files.add(fileItem(named(filesOf("文档"), "季度报告.pdf")));
        Intent intent = new Intent(context, SimpleBrowserActivity.class)
                .putExtra("ItemInfo", files.get(0)).putExtra("ItemLists", files);
        final SimpleBrowserActivity browser = Robolectric.buildActivity(SimpleBrowserActivity.class, intent).setup().get();

        // page returns null until an ImageDecoderFragment has a view, and the && short-circuits,
        // so pictureShown is only reached once a page exists.
        waitUntil(() -> page(browser, ImageDecoderFragment.class) != null && pictureShown(page(browser, ImageDecoderFragment.class)));
        // preview_actions stays hidden in this browser, unlike the comment-message browser below,
        // whose first action opens the folder.
        assertEquals(View.GONE, browser.findViewById(R.id.preview_actions).getVisibility());
        // A tap on the picture shows the grid of the files, the picture's thumbnail fetched too.
        ViewGroup pictureFrame = (ViewGroup) page(browser, ImageDecoderFragment.class).getView().findViewById(R.id.imageContent);
        // The tap goes to the first child of the picture frame. The grid is then added as a second
        // child of preview_root, with one cell per listed file, and the wait also requires the
        // first cell's thumbnail to be a BitmapDrawable.
        pictureFrame.getChildAt(0).performClick();
        final ViewGroup root = (ViewGroup) browser.findViewById(R.id.preview_root);
        waitUntil(() -> root.getChildCount() == 2 && ((RecyclerView) root.getChildAt(1)).getChildCount() == 2
                && ((ImageView) ((RecyclerView) root.getChildAt(1)).getChildAt(0).findViewById(R.id.PreviewPageImageView)).getDrawable() instanceof BitmapDrawable);

        ((RecyclerView) root.getChildAt(1)).getChildAt(1).findViewById(R.id.PreviewPageImageView).performClick();
        // Tapping the second cell removes the grid again and moves the pager to index 1, the PDF.
        // That page then holds a MuPDFReaderView.
        assertEquals(1, root.getChildCount());
        assertEquals(1, ((ViewPager) browser.findViewById(R.id.preview_pager)).getCurrentItem());
        waitUntil(() -> page(browser, PdfDecoderFragment.class) != null
                && ((ViewGroup) page(browser, PdfDecoderFragment.class).getView()).getChildAt(0) instanceof MuPDFReaderView);
        assertEquals(1, ((MuPDFReaderView) ((ViewGroup) page(browser, PdfDecoderFragment.class).getView()).getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void anOlderVersionShowsThatVersionsPreview() throws Exception {
        signInAlice();
        // The same name is uploaded again, built with pdf(3, null). The history's entry at index 1
        // is then taken as the older version, and its preview must come back with an adapter count
        // of 1.
        server.uploadAs(ALICE, server.findItemId("文档"), "季度报告.pdf", pdf(3, null));
        FileItem report = fileItem(named(filesOf("文档"), "季度报告.pdf"));
        DataTypes.FileVersion older = NetworkManager.getInstance(context).getFileHostorys(report.getId(), null).file_versions[1];
        Intent intent = new Intent(context, SimpleBrowserActivity.class)
                .putExtra("ItemInfo", report).putExtra("FileOriginVersion", older);
        final SimpleBrowserActivity browser = Robolectric.buildActivity(SimpleBrowserActivity.class, intent).setup().get();

        waitUntil(() -> page(browser, PdfDecoderFragment.class) != null
                && ((ViewGroup) page(browser, PdfDecoderFragment.class).getView()).getChildAt(0) instanceof MuPDFReaderView);
        assertEquals(1, ((MuPDFReaderView) ((ViewGroup) page(browser, PdfDecoderFragment.class).getView()).getChildAt(0)).getAdapter().getCount());
    }

    /**
     * The file is taken from folder 0's listing and opened on its own. With no preview from the
     * server, the PDF page's first child is a TextView that carries the notice.
     */
    @Test
    public void aFileTheServerMakesNoPreviewOfSaysSo() throws Exception {
        signInAlice();
        FileItem notes = fileItem(named(NetworkManager.getInstance(context).getFileList(0L, null).items, "会议记录.txt"));
        Intent intent = new Intent(context, SimpleBrowserActivity.class).putExtra("ItemInfo", notes);
        final SimpleBrowserActivity browser = Robolectric.buildActivity(SimpleBrowserActivity.class, intent).setup().get();

        waitUntil(() -> page(browser, PdfDecoderFragment.class) != null && "该文件暂不支持预览".equals(
                ((TextView) ((ViewGroup) page(browser, PdfDecoderFragment.class).getView()).getChildAt(0)).getText().toString()));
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

    /**
     * Serialises the listing's Item to JSON and parses the result as JSONItem, so convertToFile
     * can produce a FileItem. Only fields whose JSON names both classes share survive the trip.
     */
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
        // Child 0 of the switcher is the side that must be showing, and the donut progress must
        // also be GONE, so a picture still loading does not count.
        View view = page.getView();
        return ((ViewSwitcher) view.findViewById(R.id.switcher)).getDisplayedChild() == 0
                && view.findViewById(R.id.donut_progress).getVisibility() == View.GONE;
    }
}
