package com.cybezo.preview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.cybezo.R;
import com.artifex.mupdf.PreviewItemViewHolder;
import com.cybezo.imagecache.ImageSize;
import com.cybezo.model.item.FileItem;
import com.cybezo.preview.imagegrid.PreviewThumbGridAdapter;

import java.util.ArrayList;

/**
 * Builds the thumbnail grid. The fields must be set before createView is called.
 */
public class PreviewSourceManager$GridPreviewCreator {
  public PreviewItemViewHolder.OnItemClickListener itemClickListener;
  public ImageSize imageSize;
  public int spanCount;
  public long reviewId;
  
  public RecyclerView createView(Context context, ArrayList<FileItem> items) {
    RecyclerView recyclerView;
    recyclerView = new RecyclerView(context);
    // -1 is MATCH_PARENT for both width and height.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
    recyclerView.setLayoutParams(layoutParams);
    // Opaque black background.
    recyclerView.setBackgroundColor(0xFF000000);
    // spanCount must be at least 1; GridLayoutManager rejects smaller values.
    GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
    int spacing = context.getResources().getDimensionPixelOffset(R.dimen.page_preview_image_spacing);
    PreviewSourceManager$GridSpacingItemDecoration spacingDecoration = new PreviewSourceManager$GridSpacingItemDecoration(spanCount, spacing, spacing, false);
    recyclerView.addItemDecoration(spacingDecoration);
    recyclerView.setLayoutManager(layoutManager);
    // A positive review id is passed to the adapter; otherwise the adapter without one is used.
    if (reviewId > 0) {
      PreviewThumbGridAdapter previewThumbGridAdapter = new PreviewThumbGridAdapter(context, imageSize, reviewId, itemClickListener);
      previewThumbGridAdapter.setItems(items);
      recyclerView.setAdapter(previewThumbGridAdapter);
    } else {
      PreviewThumbGridAdapter previewThumbGridAdapter = new PreviewThumbGridAdapter(context, imageSize, itemClickListener);
      previewThumbGridAdapter.setItems(items);
      recyclerView.setAdapter(previewThumbGridAdapter);
    }
    return recyclerView;
  }
}
