/*
 * Shows one local image file, named by the "path" extra, in a zoomable view that fills the window,
 * and titles the action bar with the name of the item from the "ItemInfo" extra. If no file exists
 * at that path, the activity finishes instead of showing anything.
 */
package com.cybezo.doc;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.doc.img.SubsamplingScaleImageView;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Item;
import com.cybezo.utils.FileUtils;

import java.io.File;

/**
 * Shows a single local image file full screen.
 */
public class SimpleImageBrowser extends BaseActivity {
    private Item item;

    private SubsamplingScaleImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        String path = b.getString("path");
        item = (Item) b.getSerializable("ItemInfo");
        // The view is built in code rather than from a layout, and the MATCH_PARENT params make it
        // take the whole content area.
        image = new SubsamplingScaleImageView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(image, params);
        if (FileUtils.isExists(path)) {
            Uri uri = Uri.fromFile(new File(path));
            image.setImageUri(uri);
        } else {
            finish();
        }
    }

    @Override
    public String getActivityTag() {
        return null;
    }

    @Override
    public boolean initActionBar() {
        // Uses the item read from the "ItemInfo" extra in onCreate for the title.
        ActionBarHelper.initSimpleActionBar(this, item.getName(), true);
        return true;
    }
}
