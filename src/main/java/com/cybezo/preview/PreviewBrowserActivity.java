/*
 * onCreate reads the launch extras, creates the PreviewSourceManager and asks it to restore the
 * file list. Only its onLoaded callback calls showItems, which installs the pager adapter and
 * selects the initial file. Selecting a page sets the title and buttons, then posts a preview load
 * whose progress and result reach the page for that file through pageOf. Two maps are shared
 * between the adapter and the listener: pages holds the fragments the pager currently has, by
 * position, and readyParams holds previews that arrived before their page existed. Subclasses
 * adjust behaviour through createButtonHolder, onItemAction, configureCreator and loadPreviewAt.
 */
package com.cybezo.preview;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.artifex.mupdf.PreviewItemViewHolder;
import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.baseutils.ConstValues;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.listener.OnTouchPageListener;
import com.cybezo.fileload.listener.OnPreviewDownloadUpdateListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.imagecache.ImageSize;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.preview.holder.ViewerButtonHolder;

import java.util.HashMap;

/**
 * Pages through files (PreviewSourceManager), each shown by its preview page (picture, audio,
 * video, document), its preview fetched through PreviewFileLoadManager when the page is selected.
 * The file comes in "ItemInfo", the list to page through in "ItemLists" or, with
 * "getFormLibrary", from the library's copy of its folder. A tap on a page shows the grid of all
 * files; a cell of the grid goes to its file.
 */
public class PreviewBrowserActivity extends BaseActivity {

    /**
     * Protected so subclasses can reach the list and the pager.
     */
    protected PreviewSourceManager sourceManager;
    protected ViewPager pager;
    private FrameLayout root;
    private LinearLayout actionsBar;
    private RecyclerView grid;
    private ViewerButtonHolder buttonHolder;
    private FileItem currentItem;
    /**
     * Position to page for the pages the pager currently has. It is filled in instantiateItem and
     * emptied in destroyItem, so positions off the pager's window are absent.
     */
    private final HashMap<Integer, Previewable> pages = new HashMap<Integer, Previewable>();
    /**
     * Previews that came before their page was made, by file id.
     */
    private final HashMap<Long, PreviewParams> readyParams = new HashMap<Long, PreviewParams>();

    /**
     * Every callback finds the live page through pageOf and does nothing when that file has no
     * page. Only onPreviewReady keeps its result for later.
     */
    protected final OnPreviewDownloadUpdateListener previewListener = new OnPreviewDownloadUpdateListener() {
        @Override
        public void onRepresentationPolling(long fildId, int polling_times, DataTypes.Representation representation) {
            Previewable page = pageOf(fildId);
            if (page != null) {
                page.showProgress(getString(R.string.preview_generating), 0);
            }
        }

        @Override
        public void onDownloadFailed(long fildId, Exception e) {
            Previewable page = pageOf(fildId);
            if (page != null) {
                page.showError(e instanceof NetworkException ? ((NetworkException) e).getExceptionType().getDescription()
                        : getString(R.string.decoder_document_open_failed));
            }
        }

        @Override
        public void onDownloadProgress(long fildId, long received, long total) {
            Previewable page = pageOf(fildId);
            // The total > 0 check avoids dividing by zero when the size is unknown.
            if (page != null && total > 0) {
                // The product is taken in long before the cast. For example, 512 of 2048 bytes
                // gives 512 * 100 / 2048 = 25 percent.
                page.showProgress("", (int) (received * 100 / total));
            }
        }

        @Override
        public void onPreviewReady(final long fildId, final PreviewParams params) {
            // Posted to the UI thread, so pages and readyParams are touched there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Previewable page = pageOf(fildId);
                    // There are three cases. A page with a view gets setParams. A page without a
                    // view yet only has its params field set. With no page at all, the params wait
                    // in readyParams until getItem makes that page.
                    if (page != null && page.getView() != null) {
                        page.setParams(params);
                    } else if (page != null) {
                        page.params = params;
                    } else {
                        readyParams.put(fildId, params);
                    }
                }
            });
        }

        @Override
        public void onDownloadStarted(long fildId) {
            Previewable page = pageOf(fildId);
            if (page != null) {
                page.showProgress("", 0);
            }
        }

        @Override
        public void onRepresentationReady(long fildId, DataTypes.Representation representation) {
            // Only a preview that cannot be had is told here.
            Previewable page = pageOf(fildId);
            if (page != null) {
                page.showError(getString(R.string.this_file_can_not_preview));
            }
        }

        @Override
        public void onRepresentationGenerated(long fildId, DataTypes.Representation representation) {
        }
    };

    private final OnTouchPageListener touchPageListener = new OnTouchPageListener() {
        @Override
        public void onTouchPage(View view) {
            showGrid();
        }

        @Override
        public void onLongTouchPage(View view, String name, Uri uri) {
        }
    };

    /**
     * Maps file id to item, item to position, and position to page. The result is null if the file
     * is not in the list or its page is not instantiated.
     */
    private Previewable pageOf(long fileId) {
        FileItem item = sourceManager.findById(fileId);
        return item == null ? null : pages.get(sourceManager.indexOfItem(item));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_browser);
        root = (FrameLayout) findViewById(R.id.preview_root);
        pager = (ViewPager) findViewById(R.id.preview_pager);
        actionsBar = (LinearLayout) findViewById(R.id.preview_actions);
        buttonHolder = createButtonHolder();
        // Missing extras become an empty bundle, so getSerializable yields a null initial item
        // instead of failing on a null bundle.
        final Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        final FileItem initial = (FileItem) bundle.getSerializable(ConstValues.ITEMINFO);
        sourceManager = new PreviewSourceManager(this);
        // The pager stays empty until the list is loaded, because showItems runs only from this
        // callback.
        sourceManager.restoreItems(bundle, savedInstanceState, initial, new ItemCacheLoadCallback() {
            @Override
            public void onLoaded() {
                // A negative index from indexOfItem is clamped to 0, the first page.
                showItems(Math.max(sourceManager.indexOfItem(initial), 0));
            }
        });
    }

    private void showItems(int position) {
        // No adapter is set when the activity is finishing or the list is empty.
        if (isFinishing() || sourceManager.getCount() == 0) {
            return;
        }
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                Previewable page = sourceManager.createPreviewable(i);
                // remove hands any waiting preview to the new page once. Without one, params is
                // set to null.
                page.params = readyParams.remove(sourceManager.getItem(i).getId());
                page.setTouchPageListener(touchPageListener);
                return page;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                Previewable page = (Previewable) super.instantiateItem(container, i);
                // Records the page so pageOf can reach it while the pager keeps it.
                pages.put(i, page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                // The page is dropped from the map before the pager destroys it, so later
                // callbacks for it are skipped.
                pages.remove(i);
                super.destroyItem(container, i, object);
            }

            @Override
            public int getCount() {
                return sourceManager.getCount();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Swiping to a page goes through the same selection path as the initial page.
                onItemSelected(true, sourceManager.getItem(i), 0, i);
            }
        });
        pager.setCurrentItem(position, false);
        // Selects the starting file directly so its title, buttons and load are set without a
        // swipe.
        onItemSelected(true, sourceManager.getItem(position), 0, position);
    }

    /**
     * The buttons under the pages.
     */
    protected ViewerButtonHolder createButtonHolder() {
        return new ViewerButtonHolder(this);
    }

    /**
     * An action button was clicked for fileItem; the plain browser offers none.
     */
    protected void onItemAction(FileItem fileItem, String actionText) {
    }

    /**
     * Sets up the grid of all files before it is made.
     */
    protected void configureCreator(PreviewSourceManager.GridPreviewCreator creator) {
    }

    /**
     * The file at position is shown: its title, its buttons and its preview; fromView also
     * scrolls the grid, when shown, to it.
     */
    protected void onItemSelected(boolean fromView, BaseItem item, int valueType, final int position) {
        // The item is cast to FileItem, so only FileItem objects may be selected.
        currentItem = (FileItem) item;
        ActionBarHelper.initSimpleActionBar(this, item.getName(), true);
        buttonHolder.bindViews(actionsBar, currentItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemAction(currentItem, (String) v.getTag());
            }
        });
        // The grid scrolls only when the selection came from the pager and the grid is showing.
        if (fromView && grid != null) {
            grid.scrollToPosition(position);
        }
        // Once the pager has made the page, which hears how the load goes.
        pager.post(new Runnable() {
            @Override
            public void run() {
                // The check keeps a load from starting after the activity has begun to finish.
                if (!isFinishing()) {
                    loadPreviewAt(position);
                }
            }
        });
    }

    protected void loadPreviewAt(int index) {
        // The default loads through the source manager. Subclasses may override it.
        sourceManager.loadPreviewAt(index, previewListener);
    }

    private void showGrid() {
        // Returns early when the grid is already shown, so it is made only once per showing.
        if (grid != null) {
            return;
        }
        PreviewSourceManager.GridPreviewCreator creator = new PreviewSourceManager.GridPreviewCreator();
        creator.spanCount = 3;
        // The cell side is a third of the screen width to match the three columns. For example, a
        // 1080 px width gives 360 by 360 images.
        int side = getResources().getDisplayMetrics().widthPixels / 3;
        creator.imageSize = new ImageSize(side, side);
        creator.itemClickListener = new PreviewItemViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The grid is hidden before the jump. The onPageSelected this fires then finds
                // grid null and does not scroll it.
                hideGrid();
                pager.setCurrentItem(position, false);
            }
        };
        // The hook runs after the defaults are set, so a subclass can change any of them.
        configureCreator(creator);
        grid = creator.createView(this, sourceManager.getItems());
        root.addView(grid);
        // The grid opens scrolled to the file the pager is showing.
        grid.scrollToPosition(pager.getCurrentItem());
    }

    private void hideGrid() {
        if (grid != null) {
            root.removeView(grid);
            grid = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the grid first. Only a second press leaves the activity.
        if (grid != null) {
            hideGrid();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before the list has loaded, getItems may be null, and then nothing is saved.
        if (sourceManager.getItems() != null) {
            sourceManager.saveItems(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sourceManager.getItems() != null) {
            // Each file in the list is passed to discardItem when the activity is destroyed.
            for (FileItem item : sourceManager.getItems()) {
                sourceManager.discardItem(item);
            }
        }
    }
}
