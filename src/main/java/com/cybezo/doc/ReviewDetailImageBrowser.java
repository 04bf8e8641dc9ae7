/*
 * Image browser for a file attached to a review: it shows only the current item, passes the review
 * id to a ReviewImageFragment and deletes that item's cache when the user leaves.
 */
package com.cybezo.doc;

import android.os.Bundle;

import com.cybezo.doc.img.ReviewImageFragment;
import com.cybezo.utils.FileUtils;

import java.util.ArrayList;

public class ReviewDetailImageBrowser extends
        SimpleImageBrowserActivity {
    private ImagePageFragment mImagePage = null;
    private long reviewID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the id is set if the base onCreate builds a page.
        reviewID = getIntent().getExtras().getLong("review_id");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ReviewImageFragment generalImagePage() {
        ReviewImageFragment file = new ReviewImageFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("review_id", reviewID);
        // Both the review id and currentItem go into the page's arguments; ImagePageFragment reads
        // ItemInfo from them in onCreate.
        bundle.putSerializable("ItemInfo", currentItem);
        file.setArguments(bundle);
        return file;
    }

    @Override
    public void onBackPressed() {
        // The cached copy is deleted on leaving, so reopening fetches it again.
        String cache=FileUtils.getItemCachPath(this, currentItem);
        if(cache!=null){
            FileUtils.deleteFile(cache);
        }
        super.onBackPressed();
    }

    @Override
    public String getActivityTag() {
        return ReviewDetailImageBrowser.class.getName();
    }

    @Override
    protected void loadImageFromGloubCache() {
        if (mImageItemCaches == null) {
            mImageItemCaches = new ArrayList<>();
        }
        // The page list holds only currentItem; a list that already has entries is left unchanged.
        if (mImageItemCaches.size() <= 0) {
            mImageItemCaches.add(currentItem);
        }
    }
}
