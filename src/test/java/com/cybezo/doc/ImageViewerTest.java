package com.cybezo.doc;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.model.Item;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture viewer pages through the folder's pictures, each fetched as its image_1024
 * representation, and hands the item it showed last back to the list.
 */
public class ImageViewerTest extends ViewerTestSupport {

    @Test
    public void showsEachPictureOfTheFolderAndSwipesBetweenThem() throws Exception {
        signInAlice();
        server.uploadAs(ALICE, server.findItemId("图片"), "logo2.png", server.itemContent(server.findItemId("logo.png")));
        final ArrayList<Item> pictures = filesOf("图片");
        Activity host = host();
        CybezoRedirector.gotoFileViewer(host, named(pictures, "logo.png"), pictures);
        final ImageBrowserActivity viewer = followStart(host, ImageBrowserActivity.class);

        waitUntil(() -> shown(viewer, named(pictures, "logo.png")));
        assertEquals("logo.png", text(viewer, R.id.title));
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(pictures.indexOf(named(pictures, "logo2.png")));
        waitUntil(() -> shown(viewer, named(pictures, "logo2.png")));
        assertEquals("logo2.png", text(viewer, R.id.title));
        // The toolbar's "more" rows go to the item actions; the property row opens the property.
        viewer.findViewById(R.id.More).performClick();
        ListView more = (ListView) viewer.findViewById(R.id.desc);
        assertEquals(Arrays.asList("历史版本", "标签", "收藏", "离线下载", "保存到相册", "重命名", "删除", "文件属性"), rows(more));
        more.performItemClick(null, rows(more).indexOf("文件属性") + 1, 0);
        waitUntil(() -> viewer.getSupportFragmentManager().findFragmentByTag("property") != null);

        viewer.onBackPressed();
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals("logo2.png", ((Item) result.getSerializableExtra("ItemInfo")).getName());
    }

    /** The texts of the "more" rows, below the header. */
    static List<String> rows(ListView more) {
        List<String> texts = new ArrayList<String>();
        for (int i = more.getHeaderViewsCount(); i < more.getCount(); i++) {
            texts.add(String.valueOf(((Map<?, ?>) more.getItemAtPosition(i)).get("text")));
        }
        return texts;
    }

    /** The item's page shows its picture: the image side of the switcher, the progress gone. */
    static boolean shown(ImageBrowserActivity viewer, Item item) {
        ImagePageFragment page = viewer.getFragmentByItem(item.getId());
        if (page == null || page.getView() == null) {
            return false;
        }
        View view = page.getView();
        return ((ViewSwitcher) view.findViewById(R.id.switcher)).getDisplayedChild() == 0
                && view.findViewById(R.id.donut_progress).getVisibility() == View.GONE
                && view.findViewById(R.id.photoimage).getVisibility() == View.VISIBLE;
    }
}
