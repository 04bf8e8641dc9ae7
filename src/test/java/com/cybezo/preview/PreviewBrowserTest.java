package com.cybezo.preview;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.alibaba.fastjson.JSON;
import com.artifex.mupdf.MuPDFReaderView;
import com.cybezo.R;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.imageContainer.ImageDecoderFragment;
import com.cybezo.decoder.pdfcontainer.PdfDecoderFragment;
import com.cybezo.doc.ViewerTestSupport;
import com.cybezo.model.Item;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.JSONItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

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
