/*
 * Preview browser that can show a file for a given review or as a given file version, both read
 * from the launching intent.
 */
package com.cybezo.preview;

import android.os.Bundle;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;

public class SimpleBrowserActivity extends PreviewBrowserActivity {

    long reviewId;
    DataTypes.FileVersion fileVersion;

    @Override
    protected void configureCreator(PreviewSourceManager.GridPreviewCreator creator) {
        if (reviewId > 0) {
            creator.reviewId = reviewId;
        }
        super.configureCreator(creator);
    }

    @Override
    protected void onItemSelected(boolean fromView, BaseItem item, int valueType, int position) {
        // Always reports the selection as not coming from the view, whatever the caller passed.
        super.onItemSelected(false, item, valueType, position);
    }

    @Override
    protected void loadPreviewAt(int index) {
        // A positive review id takes priority over a file version, and with neither the base
        // loader runs. reviewId is -1 when the extra is missing and 0 when there are no extras at
        // all; both skip the review branch.
        if (reviewId > 0) {
            sourceManager.loadPreviewById(index, reviewId, previewListener);
        } else if (fileVersion != null) {
            sourceManager.loadVersion(fileVersion, previewListener);
        } else {
            super.loadPreviewAt(index);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            reviewId = bundle.getLong("review_id", -1);
            fileVersion = (DataTypes.FileVersion) bundle.getSerializable("FileOriginVersion");
        }
    }
}
