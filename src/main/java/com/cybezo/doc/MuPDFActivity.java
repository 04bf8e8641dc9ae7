/*
 * Shows one stored item as a PDF preview through the MuPDF core, fetching the file first when no
 * local copy exists. onCreate picks a source: a local path, an offline download already running
 * (followed through downloadStateChangedListener), or GetItemFileThread, which generates and
 * downloads a preview on a background thread. Those download and fetch paths report through
 * onShowSuccess or onShowFault, and success leads through loadLocalSource and initMupdfCore into
 * createUI. The core, Path, hasLoaded and the bar-visibility flag are shared between these threads
 * and the UI callbacks, and item actions (share, delete, mark, rename, offline) report back
 * through one callback that keeps mItem up to date for the result returned to the caller.
 */
package com.cybezo.doc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.MuPDFPageView;
import com.artifex.mupdf.MuPDFReaderView;
import com.artifex.mupdf.MuPDFView;
import com.artifex.mupdf.PDFPreviewPagerAdapter;
import com.artifex.mupdf.PageView;
import com.artifex.mupdf.PreviewItemViewHolder;
import com.artifex.mupdf.ReaderView;
import com.cybezo.CybezoDialogFactory;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ShareChooserDialog;
import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.network.NetworkException;
import com.cybezo.orm.LibraryService;
import com.cybezo.showtips.TipsToastMaker;
import com.cybezo.task.itemmenu.ItemRemoveTask;
import com.cybezo.transport.download.DownloadFileTool;
import com.cybezo.transport.download.DownloadProgressListener;
import com.cybezo.transport.download.DownloadQueueManager;
import com.cybezo.transport.download.SimpleOnDownloadStateChangedListener;
import com.cybezo.transport.task.GetRepertationThread;
import com.cybezo.utils.DoubleClickManager;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;

import java.util.ArrayList;

public class MuPDFActivity extends NoTitleBarBaseActivity {
    /**
     * Splits the view width into this many bands for tap handling: the first band turns back a
     * page, the last turns forward, and the rest toggle the bars.
     */
    private final int TAP_PAGE_MARGIN = 5;
    protected static final String FILE_NAME = "FileName";
    /**
     * Open document, set by openFile, created once and reused by initMupdfCore, and nulled on the
     * UI thread when the activity is destroyed.
     */
    protected MuPDFCore core;
    protected ProgressBar loading_progress;
    protected TextView loading_text;
    /**
     * Local file that loadLocalSource opens; onShowSuccess replaces it with the item's cache path.
     */
    protected String Path;
    protected AlertDialog.Builder mAlertBuilder;
    protected DownloadFileTool mDownloadTools;
    protected GetItemFileThread mFileReviewThread;
    protected PopupWindow mTips;
    private MuPDFReaderView mDocView;
    private EditText mPasswordView;
    protected TextView title;
    private RecyclerView mPageSlider;
    private TextView mPageNumberView;
    protected View mBottomBar;
    protected View mTopBarSwitcher;
    private PDFPreviewPagerAdapter pdfPreviewPagerAdapter;
    protected String mFileName;
    protected Item mItem;
    private PopupWindow guideShare;
    private PopupWindow guideComment;
    private PopupWindow guideReview;
    private PopupWindow guideHostory;
    /**
     * Only HIGHLIGHT changes rendering, turning on link highlighting for each page in
     * onChildSetup.
     */
    private enum LinkState {DEFAULT, HIGHLIGHT, INHIBIT}
    private LinkState mLinkState = LinkState.DEFAULT;
    /**
     * Tracks whether the top and bottom bars are showing; showButtons and hideButtons check it so
     * repeated calls do not restart the animations.
     */
    private boolean mButtonsVisible;
    protected ViewerButtonHolder mBottonHolder;
    /**
     * Guards the error dialogs so none appear once teardown has cancelled the fetch.
     */
    protected boolean hasFinished = false;
    /**
     * True once loading has ended, either in a shown document or in a reported failure; until then
     * the bottom bar stays gone and guide tips are not offered. Saved across recreation.
     */
    protected boolean hasLoaded = false;
    /**
     * Any exception from the MuPDF constructor is printed and turned into a null return, which
     * initMupdfCore treats as a document that cannot be opened. The result is also stored in core.
     */
    private MuPDFCore openFile(String path) {
        path.lastIndexOf('/');
        try {
            core = new MuPDFCore(this, path);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
        return core;
    }

    /**
     * Receives offline download events for every item and filters them by mItem's id. Registered
     * in onStart and in onCreate while an offline download is running, and removed in onStop and
     * after the first success.
     */
    protected SimpleOnDownloadStateChangedListener downloadStateChangedListener = new SimpleOnDownloadStateChangedListener() {

        @Override
        public void onSuccess(long itemID) {
            // Events can arrive after finish(); progress and success updates are dropped then.
            if (isFinishing()) {
                return;
            }

            if (mItem.getId().equals(itemID)) {
                // Posted, not run at once: the broadcast that calls this iterates the listeners,
                // and this runnable removes one of them.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mBottonHolder != null)
                            mBottonHolder.bindViews(mItem);
                        ToastManager.showToast(MuPDFActivity.this, " 文件离线成功 ");
                        DownloadProgressListener.removeOnDownloadStateChangedListener(downloadStateChangedListener);

                    }
                });
                // onShowSuccess looks up the item's cache path and opens the file if it is there.
                onShowSuccess(mItem);

            }
        }

        @Override
        public void onProgressUpdate(long itemID, long totalSize, long downloaded) {
            if (isFinishing()) {
                return;
            }

            if (mItem.getId().equals(itemID)) {
                // Only progress for the item being viewed moves the loading bar.
                onPdfProgressUpdate(totalSize, downloaded);
            }
        }

        @Override
        public void onFault(long itemID) {
            // Download faults and generation faults both show the same failure text and mark
            // loading finished.
            if (mItem.getId().equals(itemID)) {
                onShowFault();
            }
        }

        @Override
        public void onGeneratedFault(long itemID) {
            if (mItem.getId().equals(itemID)) {
                onShowFault();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mupdfpage);
        mItem = (Item) getIntent().getExtras().getSerializable("ItemInfo");
        if (savedInstanceState != null && savedInstanceState.containsKey(FILE_NAME)) {
            mFileName = savedInstanceState.getString(FILE_NAME);
        }
        // Saved state is read after the intent, so a recreated activity keeps the item as it was
        // last changed here.
        if (savedInstanceState != null && savedInstanceState.containsKey("ItemInfo")) {
            mItem = (Item) savedInstanceState.getSerializable("ItemInfo");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("hasLoaded")) {
            mItem = (Item) savedInstanceState.getSerializable("ItemInfo");
            hasLoaded = savedInstanceState.getBoolean("hasLoaded");
        }
        // The name shown in the title and used as the page-memory key follows the item, overriding
        // a saved FILE_NAME.
        if(mItem != null)
            mFileName = mItem.getName();
        mAlertBuilder = new AlertDialog.Builder(this);
        // Builds the bars before any document exists so the title and action buttons show during
        // loading; createUI calls it again once the core is open.
        makeButtonsView(mFileName);
        loading_text = (TextView) findViewById(R.id.loading_text);
        loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
        if (FileIconUtils.isPdfItem(mItem)) {
            // Progress starts at 2 and later steps raise it: 5 to 75 during a download, 80 when
            // the file is opened.
            loading_progress.setProgress(2);
            loading_text.setText("正在生成预览...");
            // An explicit "path" extra wins over the item's computed viewer path.
            if (getIntent().getExtras().containsKey("path")) {
                Path = getIntent().getExtras().getString("path");
            } else {
                Path = FileUtils.getItemViewerPath(this,mItem);
            }
            // While the item is being taken offline, the preview waits for that download instead
            // of starting a second fetch; the listener's onSuccess then opens the cached file.
            if (DownloadQueueManager.isOfflining(mItem.getId())) {
                DownloadProgressListener.addOnDownloadStateChangedListener(downloadStateChangedListener);
            } else {
                // Order: local file first, then a network fetch; with no connection a network
                // error is reported and loading is marked finished so the bottom bar can appear.
                if (!loadLocalSource()) {
                    if (SystemHelper.isConnect(this)) {
                        loadFormNet();
                    } else {
                        loading_text.setText("生成预览失败...");
                        handleException(new NetworkException(NetworkException.NetExcep.exception_know_host));
                        hasLoaded = true;
                    }
                }
            }
        } else {
            loading_text.setText(getResources().getString(R.string.this_file_can_not_preview));
            loading_progress.setVisibility(View.GONE);
            hasLoaded = true;
        }

        // A tap on the loading overlay toggles the bars, since no document view exists yet to take
        // taps.
        View loading = findViewById(R.id.loading);
        if (loading != null) {
            loading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mButtonsVisible) {
                        showButtons();
                    } else {
                        hideButtons();
                    }
                }
            });
        }
        // mButtonsVisible starts false, so this shows the bars at once.
        showButtons();
    }

    /**
     * Returns false when Path is null or missing, or when opening throws. It returns true once
     * initMupdfCore returns, including when the document failed to open and the error dialog was
     * shown instead.
     */
    protected boolean loadLocalSource() {
        if(Path!=null&&FileUtils.isExists(Path))
        try {
            loading_text.setText("加载中...");
            loading_progress.setProgress(80);
            initMupdfCore(Path);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the removal in onStop so download events reach this screen only while it is
        // started.
        DownloadProgressListener.addOnDownloadStateChangedListener(downloadStateChangedListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds the operator handler to this activity and callback again each time the screen
        // comes back to the front.
        if (mOperatorHandler != null) {
            mOperatorHandler.update(this, callback);
        }
    }

    @Override
    public String getActivityTag() {
        return MuPDFActivity.class.toString();
    }

    @Override
    public void onBackPressed() {
        // Hands the current item back so the caller sees changes made here, such as a rename or a
        // new favourite flag. Without an item no result is set.
        if(mItem != null){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ItemInfo",mItem);
            intent.putExtras(bundle);
            setResult(RESULT_OK,intent);
        }
        finish();
    }

    protected void onPdfProgressUpdate(final long fileSize, final long totalDownloaded) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (totalDownloaded > 0) {
                    // Maps download progress into the 5 to 75 range of the bar: with fileSize 1000
                    // and 500 downloaded, 70 * 500 / 1000 + 5 = 40, and a complete download gives
                    // 75. The product is computed in long before the cast.
                    loading_progress.setProgress((int) (70 * totalDownloaded / fileSize) + 5);
                }
                loading_text.setText("加载中...");
            }
        });
    }

    /**
     * Work runs on the UI thread because callers include download listeners and GetItemFileThread.
     * The cache file is opened only if it exists; otherwise nothing changes and the loading text
     * stays.
     */
    protected void onShowSuccess(final Item item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Path switches to the cache location, so later reloads use the downloaded
                    // copy.
                    Path = FileUtils.getItemCache(MuPDFActivity.this,item);
                    if (FileUtils.isExists(Path)) {
                        loading_text.setText("加载中...");
                        loading_progress.setProgress(80);
                        loadLocalSource();
                    }
                } catch (Exception e) {
                    loading_text.setText(getResources().getString(R.string.this_file_can_not_preview));
                    hasLoaded = true;
                }
            }
        });
    }

    protected void onShowFault() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading_text.setText("打开文件失败");
            }
        });
        // Set on the calling thread at once, while the text change is posted.
        hasLoaded = true;
    }

    /**
     * Keeps at most one fetch running: a live thread is left alone and a finished one is replaced.
     */
    protected void loadFormNet() {
        if(mFileReviewThread==null||!mFileReviewThread.isAlive()){
            mFileReviewThread = new GetItemFileThread(mItem);
            mFileReviewThread.start();
        }
    }
    /**
     * Opens the file only when no core exists yet; an existing core goes straight to createUI. A
     * document that needs a password stops here and continues from the password dialog.
     */
    protected void initMupdfCore(String Path) {
        if (core == null) {
            core = openFile(Path);
            if (core != null && core.needsPassword()) {
                requestPassword();
                return;
            }
        }
        // A null core means openFile failed; confirming this dialog finishes the activity.
        if (core == null) {
            AlertDialog alert = mAlertBuilder.create();
            alert.setTitle("无法打开当前文档");
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alert.show();
        } else {
            createUI();
            hasLoaded = true;
        }
    }
    /**
     * Each wrong password builds and shows a fresh dialog, so the prompt repeats until
     * authentication succeeds; cancel finishes the activity.
     */
    public void requestPassword() {
        mPasswordView = new EditText(this);
        mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordView.setTransformationMethod(new PasswordTransformationMethod());

        AlertDialog alert = mAlertBuilder.create();
        alert.setTitle(R.string.enter_password);
        alert.setView(mPasswordView);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (core.authenticatePassword(mPasswordView.getText().toString())) {
                    createUI();
                    hasLoaded = true;
                } else {
                    requestPassword();
                }
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.show();
    }
    /**
     * Builds the reader view over the open core, restores the last page and wires the thumbnail
     * strip. Does nothing when core is null.
     */
    public void createUI() {
        if(core!=null){
        mDocView = new MuPDFReaderView(this) {
            @Override
            protected void onMoveToChild(int i) {
                if (core == null)
                    return;
                // Page numbers are 1-based against the total: child index 0 of a 12-page document
                // reads "1/12".
                mPageNumberView.setText(String.format("%d/%d", i + 1, core.countPages()));
                setCurrentlyViewedPreview(i);
                // A search result kept for another page is dropped and the children are set up
                // again, so its highlight boxes are cleared from the pages being shown.
                if (SearchTaskResult.get() != null && SearchTaskResult.get().pageNumber != i) {
                    SearchTaskResult.set(null);
                    mDocView.resetupChildren();
                }
            }

            @Override
            protected void onDocMotion() {
                hideButtons();
            }

            // Set when a pinch starts and cleared on the next finger down, so the tap that ends a
            // zoom gesture does not toggle the bars.
            private boolean showButtonsDisabled;
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                showButtonsDisabled = true;
                return super.onScaleBegin(d);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    showButtonsDisabled = false;
                return super.onTouchEvent(event);
            }

            @Override
            protected void onChildSetup(int i, View v) {
                // Only the page holding the current search result gets its boxes; every other page
                // is given null.
                if (SearchTaskResult.get() != null && SearchTaskResult.get().pageNumber == i)
                    ((PageView) v).setSearchBoxes(SearchTaskResult.get().searchBoxes);
                else
                    ((PageView) v).setSearchBoxes(null);

                ((PageView) v).setLinkHighlighting(mLinkState == LinkState.HIGHLIGHT);
            }

            @Override
            protected void onMoveOffChild(int i) {
                if (core == null)
                    return;
                mPageNumberView.setText(String.format("%d/%d", i + 1, core.countPages()));
                View v = getView(i);
                if (v != null)
                    ((MuPDFView) v).deselectAnnotation();
                setCurrentlyViewedPreview(i);
                if (SearchTaskResult.get() != null && SearchTaskResult.get().pageNumber != i) {
                    SearchTaskResult.set(null);
                    mDocView.resetupChildren();
                }
            }

            // A settled page is redrawn in high quality; onUnsettle drops that rendering again
            // when the view starts moving.
            @Override
            protected void onSettle(View v) {
                ((MuPDFView) v).updateHq(false);
            }

            @Override
            protected void onUnsettle(View v) {
                ((MuPDFView) v).removeHq();
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With TAP_PAGE_MARGIN 5 and a 1000-pixel view, taps with x below 200 go back a
                // page, taps above 800 go forward, and the middle toggles the bars unless a pinch
                // has begun since the last touch down.
                if (e.getX() < super.getWidth() / TAP_PAGE_MARGIN) {
                    super.moveToPrevious();
                } else if (e.getX() > super.getWidth() * (TAP_PAGE_MARGIN - 1) / TAP_PAGE_MARGIN) {
                    super.moveToNext();
                } else if (!showButtonsDisabled) {
                    int linkPage = -1;
                    if (mLinkState != LinkState.INHIBIT) {
                        MuPDFPageView pageView = (MuPDFPageView) mDocView.getDisplayedView();
                    }
                    if (linkPage != -1) {
                        mDocView.setDisplayedViewIndex(linkPage);
                    } else {
                        if (!mButtonsVisible) {
                            showButtons();
                        } else {
                            hideButtons();
                        }
                    }
                }
                // The parent still receives every tap after the zone handling.
                return super.onSingleTapUp(e);
            }
        };
        mDocView.setAdapter(new MuPDFPageAdapter(this, core));

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // Restores the page saved under "page" plus the file name by onPause or
        // onSaveInstanceState, or the first page if none was saved.
        mDocView.setDisplayedViewIndex(prefs.getInt("page" + mFileName, 0));

        // Now create the UI.
        makeButtonsView(mFileName);
        FrameLayout layout = (FrameLayout) findViewById(R.id.pdfContent);
        // Clears any earlier reader or placeholder from the content frame before adding the new
        // view.
        layout.removeAllViews();
        layout.addView(mDocView);
        // Thumbnail taps jump the reader to that page and mark the thumbnail as current.
        pdfPreviewPagerAdapter = new PDFPreviewPagerAdapter(this, core, new PreviewItemViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View caller, int position) {
                updatePageNumView(position);
                mDocView.setDisplayedViewIndex(position);
                if (pdfPreviewPagerAdapter != null) {
                    setCurrentlyViewedPreview(position);
                }
            }
        });
        mPageSlider.setAdapter(pdfPreviewPagerAdapter);

        // Single-page documents hide both the thumbnail strip and the page counter; with more
        // pages the counter stays invisible until showBottom finishes its animation.
        if (core.countPages() > 1) {
            mPageSlider.setVisibility(View.VISIBLE);
            mPageNumberView.setVisibility(View.INVISIBLE);
        } else {
            mPageSlider.setVisibility(View.GONE);
            mPageNumberView.setVisibility(View.GONE);
        }
        // Starts the strip at the restored page.
        mPageSlider.scrollToPosition(mDocView.getDisplayedViewIndex());

        // Does nothing if the bars are already marked visible.
        showButtons();
        }
    }
    /**
     * Skipped once the activity is finishing or ExitThread has run; otherwise confirming the
     * dialog closes the viewer.
     */
    protected void showResourceNotFound() {
        if (isFinishing() || hasFinished) {
            return;
        }
        BaseMessageBox dialog = MessageBoxFactory.createSimpleTips("提示", "确定",
                MessageBoxFactory.ALERT_TYPE.ERROR, "文件已被删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        dialog.show(getSupportFragmentManager(), "confirm");
    }

    /**
     * Same guards as showResourceNotFound, used when preview generation or its download fails.
     */
    protected void showGeneralError() {
        if (isFinishing() || hasFinished) {
            return;
        }
        BaseMessageBox dialog = MessageBoxFactory.createSimpleTips("提示", "确定",
                MessageBoxFactory.ALERT_TYPE.ERROR, "生成预览文件失败", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        dialog.show(getSupportFragmentManager(), "confirm");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Receives the results of item actions started from the bottom bar and keeps mItem in step, so
     * onBackPressed returns the updated item.
     */
    private OnIemHandlerCallBack callback = new OnIemHandlerCallBack() {
        @Override
        public void onItemHandled(int actionCode, boolean successed, Item requestItems, Bundle result) {
            if (ActionManager.ACTION_DELETE == actionCode && successed) {
                // Finishing waits until the success tip is dismissed; the result carries the item
                // inside a "deleted_items" list.
                CybezoDialogFactory.updateSuccessTips(" 删除成功", new CybezoDialogFactory.OnLoadingDialogDismissedListener() {
                    @Override
                    public void onLoadingDialogDismissed() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        ArrayList<Item> deleted = new ArrayList<Item>();
                        deleted.add(mItem);
                        bundle.putSerializable("deleted_items", deleted);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            } else if (ActionManager.ACTION_MARK == actionCode && successed) {
                // Both the item acted on and mItem get the flag, and the bottom bar is rebound to
                // show it.
                requestItems.setIs_frequently_used_item(true);
                mItem.setIs_frequently_used_item(true);
                mBottonHolder.bindViews(requestItems);
                ToastManager.showToast(MuPDFActivity.this, " 加入收藏成功 ");
            } else if (ActionManager.ACTION_REMOVEMARK == actionCode && successed) {
                requestItems.setIs_frequently_used_item(false);
                mItem.setIs_frequently_used_item(false);
                mBottonHolder.bindViews(requestItems);
                ToastManager.showToast(MuPDFActivity.this, " 取消收藏成功 ");
            } else if (ActionManager.ACTION_RENAME_DO == actionCode) {
                // After a successful rename the title bar is rebuilt with the new name, so its
                // double-tap dialog shows the new name too.
                if (successed) {
                    CybezoDialogFactory.updateSuccessTips(" 修改文件名成功 ");
                    initTitleBar(requestItems.getName(), mTopBarSwitcher);
                    mItem.setName(requestItems.getName());
                }
            } else if ((ActionManager.ACTION_DOWNLOAD == actionCode ||
                    ActionManager.CANCEL_OFFLINE == actionCode) &&
                    successed) {
                // Download and cancel-offline both rebind the buttons and show the same toast
                // text.
                mBottonHolder.bindViews(requestItems);
                ToastManager.showToast(MuPDFActivity.this, " 文件取消离线成功 ");
            }
        }

        @Override
        public void onItemHandled(int actionCode, boolean successed, Bundle result, Item... requestItems) {

        }
    };

    /**
     * Overrides share and delete to add a chooser and a confirmation; other actions use the base
     * handler.
     */
    private SimpleItemOperatorHandler mOperatorHandler = new SimpleItemOperatorHandler(this, callback) {

        @Override
        public void OnShareClickedListener(int ActionCode, final Item item, OnIemHandlerCallBack callBack) {
            // Items already shared go to the base handling; others get a share chooser, shown only
            // when none is visible already.
            if (item.checkShared()) {
                super.OnShareClickedListener(ActionCode, item, callBack);
            } else {
                if (shareDialog == null || !shareDialog.isVisible()) {
                    shareDialog = new ShareChooserDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ItemInfo", item);
                    shareDialog.setArguments(bundle);
                    shareDialog.setOnChooseItemClickListener(new ShareChooserDialog.OnChooseItemClickListener() {
                        @Override
                        public void onItemClick(String itemName) {
                            CybezoRedirector.sendShare(MuPDFActivity.this, item, itemName);
                        }
                    });
                    shareDialog.show(getSupportFragmentManager(), MuPDFActivity.this.getString(R.string.share));
                }
            }
        }

        @Override
        public void OnDeleteClickedListener(int ActionCode, final Item item, final OnIemHandlerCallBack callBack) {
            if (ActionCode == ActionManager.ACTION_DELETE) {
                // Only position 1 starts the removal; ItemRemoveTask runs it and its result
                // arrives in callback.
                showPopDialog(getDeleteTips(item), "确定", "取消", new SimplePopDialogCallBack(new Bundle()) {
                    public void OnItemClickListener(int Postion, String String) {
                        if (Postion == 1) {
                            CybezoDialogFactory.createTipsDialog(MuPDFActivity.this, "正在删除...");
                            new ItemRemoveTask(MuPDFActivity.this, item, callBack).start(new Bundle());
                        }
                    }
                });
            }
        }
    };

    protected ShareChooserDialog shareDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 10 marks the item shared and 11 marks it unshared when a result item comes
        // back; in both cases the bottom bar is rebuilt from mItem.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            final Item editedItem = (Item) intent.getExtras().getSerializable("ItemInfo");
            if (editedItem != null) {
                // 发链接模式 添加公共链接
                mItem.setShared(1);
            }
            initBottomView(mItem, findViewById(R.id.viewer_frame_panel));
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            Item editedItem = (Item) intent.getExtras().getSerializable("ItemInfo");
            if (editedItem != null) {
                mItem.setShared(0);
            }
            initBottomView(mItem, findViewById(R.id.viewer_frame_panel));
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is saved only once a document view exists, and the current page is also written to
        // preferences, matching onPause.
        super.onSaveInstanceState(outState);

        if (mFileName != null && mDocView != null) {
            outState.putString(FILE_NAME, mFileName);
            outState.putSerializable("ItemInfo",mItem);
            // hasLoaded goes in as a serializable Boolean; onCreate reads it back with getBoolean.
            outState.putSerializable("hasLoaded",hasLoaded);
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("page" + mFileName, mDocView.getDisplayedViewIndex());
            edit.commit();
        }

        if (!mButtonsVisible)
            outState.putBoolean("ButtonsHidden", true);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Saves the current page under the same key createUI reads, so reopening the file resumes
        // there.
        if (mFileName != null && mDocView != null) {
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("page" + mFileName, mDocView.getDisplayedViewIndex());
            edit.commit();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops download events while the screen is not visible.
        DownloadProgressListener.removeOnDownloadStateChangedListener(downloadStateChangedListener);
        // Edits made through the core are saved when the activity leaves the screen, after its
        // alerts are stopped.
        if (core != null && core.hasChanges()) {
            core.stopAlerts();
            core.save();
        }
    }

    public void onDestroy() {
        // Each page view's bitmaps are released before the fetch and the core are torn down.
        if (mDocView != null) {
            mDocView.applyToChildren(new ReaderView.ViewMapper() {
                public void applyToView(View view) {
                    ((MuPDFView) view).releaseBitmaps();
                }
            });
        }
        // Cancelling the fetch runs off the main thread; closing the document is posted back to
        // it. hasFinished is set once the fetch is cancelled.
        new ExitThread().start();
        super.onDestroy();
    }

    /**
     * The page counter and thumbnail strip are brought in line with the shown page before the bars
     * slide in.
     */
    void showButtons() {
        if (!mButtonsVisible) {
            mButtonsVisible = true;
            // Update page number text and slider
            if (core != null && mDocView != null) {
                int index = mDocView.getDisplayedViewIndex();
                updatePageNumView(index);
                setSelection(index);
            }
            CybezoAnimationUtils.topBarVisible(mTopBarSwitcher);
            showBottom();
        }
    }

    protected void setSelection(int position) {
        // Scrolls only when the page lies outside the visible thumbnails: with items 3 to 7
        // showing, position 9 scrolls and position 5 does not.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mPageSlider.getLayoutManager();
        if (layoutManager.findFirstVisibleItemPosition() > position) {
            mPageSlider.smoothScrollToPosition(position);
        } else if (layoutManager.findLastVisibleItemPosition() < position) {
            mPageSlider.smoothScrollToPosition(position);
        }
    }
    protected void showBottom() {
        // Slides the bar up from one strip height below its place over 200 ms. Calling
        // setBottomVisibility at start and end keeps it gone if loading has not finished.
        TranslateAnimation anim = new TranslateAnimation(0, 0, mPageSlider.getHeight(), 0);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setBottomVisibility(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setBottomVisibility(true);
                if (core != null && mDocView != null)
                    mPageNumberView.setVisibility(View.VISIBLE);
                // Guide tips wait 200 ms after the bar settles, and only once loading has ended.
                if(hasLoaded){
                    mPageNumberView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkGuideTipsNeedShow();
                        }
                    },200);
                }
            }
        });
        mBottomBar.startAnimation(anim);
    }
    void hideButtons() {
        if (mButtonsVisible) {
            mButtonsVisible = false;
            CybezoAnimationUtils.topBarInVisible(mTopBarSwitcher);
            hideBottom();
        }
    }
    protected void hideBottom() {
        // Mirror of showBottom: slides down by the strip height, hiding the page counter at the
        // start for multi-page documents and the bar at the end. Any open drag view in the bottom
        // bar is closed.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, mPageSlider.getHeight());
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (core != null && mDocView != null && core.countPages() > 1)
                    mPageNumberView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setBottomVisibility(false);
            }
        });
        mBottomBar.startAnimation(anim);
        if (mBottonHolder != null) {
            mBottonHolder.dismissDragView();
        }
    }
    /**
     * Same 1-based "n/total" format as the reader callbacks; nothing changes without a core.
     */
    void updatePageNumView(int index) {
        if (core != null)
            mPageNumberView.setText(String.format("%d/%d", index + 1, core.countPages()));
    }
    /**
     * Looks up the bar views and builds fresh title and bottom bars, starting with the thumbnail
     * strip gone and the top bar invisible until showButtons reveals it.
     */
    void makeButtonsView(String fileName) {
        mPageSlider = (RecyclerView) findViewById(R.id.pageSlider);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPageSlider.setLayoutManager(manager);
        mPageSlider.setVisibility(View.GONE);
        mBottomBar = findViewById(R.id.lowerButtons);

        mPageNumberView = (TextView) findViewById(R.id.pageNumber);
        initBottomView(mItem,findViewById(R.id.viewer_frame_panel));
        mTopBarSwitcher = findViewById(R.id.topBar);
        initTitleBar(fileName, mTopBarSwitcher);
        mTopBarSwitcher.setVisibility(View.INVISIBLE);


        // The page counter starts invisible for multi-page documents and gone otherwise, including
        // when no document is open yet.
        if (core != null && mDocView != null && core.countPages() > 1) {
            mPageNumberView.setVisibility(View.INVISIBLE);
        } else {
            mPageNumberView.setVisibility(View.GONE);
        }
       setBottomVisibility(true);
    }

    /**
     * The bar shows only when requested and loading has ended, so calls made during loading always
     * leave it gone.
     */
    protected void setBottomVisibility(boolean visibility) {
        if(visibility&&hasLoaded){
            mBottomBar.setVisibility(View.VISIBLE);
        }else{
            mBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the confirm action and shows back. A double tap on the title shows the full file name
     * in a dialog, and single taps do nothing. The back icon goes through onBackPressed so the
     * result is set.
     */
    public void initTitleBar(final String fileName, View view) {
        View action_confirm = view.findViewById(R.id.action_confirm);
        View action_back = view.findViewById(R.id.Lin_back);
        action_confirm.setVisibility(View.GONE);
        action_back.setVisibility(View.VISIBLE);
        title = (TextView) view.findViewById(R.id.title);
        title.setText(fileName);
        DoubleClickManager.registerDoubleClickListener(title, new DoubleClickManager.OnDoubleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                return;
            }

            @Override
            public void OnDoubleClick(View v) {
                BaseMessageBox fileNamebox = MessageBoxFactory.createSimpleTips(getString(R.string.file_name), getString(R.string.ok), fileName);
                fileNamebox.show(getSupportFragmentManager(), "showFileName");
            }
        });
        ImageView back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * A new button holder is built on each call, bound to the operator handler and the given
     * item's state, replacing the one in mBottonHolder.
     */
    protected void initBottomView(final Item item,View view) {
        mBottonHolder = new ViewerButtonHolder(this, mOperatorHandler);
        mBottonHolder.initUi(view);
        mBottonHolder.bindViews(item);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the thumbnail strip showing the page and marks it current in the adapter if one
     * exists.
     */
    public void setCurrentlyViewedPreview(int page) {
        setSelection(page);
        if (pdfPreviewPagerAdapter != null) {
            pdfPreviewPagerAdapter.setCurrentlyViewing(page);
        }
    }

    /**
     * Fetches a preview file for the item on a background thread, first checking the viewer folder
     * for a copy. Results come back through the generation callbacks, which download the file or
     * report the failure.
     */
    protected class GetItemFileThread extends GetRepertationThread {

        public GetItemFileThread(Item item) {
            super(MuPDFActivity.this, item);
        }

        /**
         * Marks the work done through the inherited flag and stops any download in progress;
         * ExitThread calls it.
         */
        public void cancel() {
            hasRepertationed = true;
            if (mDownloadTools != null) {
                mDownloadTools.cancel();
            }
        }

        @Override
        protected void onGeneratedSuccess(LocalcontentItem item, long reviewID) {
            // Download progress feeds the loading bar, and a failed download shows the failure
            // text.
            mDownloadTools = new DownloadFileTool(new DownloadFileTool.OnDownloadUpdateListener() {
                @Override
                public void onUpdate(long total, long downloaded) {
                    onPdfProgressUpdate(total, downloaded);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFault() {
                    onShowFault();
                }
            });
            // The file goes into the item's viewer folder without a database record; onShowSuccess
            // then opens it from the cache path if it is there.
            downloadContentItem(item, reviewID,FileUtils.getFileViewerDir(MuPDFActivity.this,item.getId()),false);
            onShowSuccess(mItem);
        }

        @Override
        protected void onGenerateFaule(final NetworkException exception, Item item, long reviewID) {
            // Removes any partial file from the viewer folder so a later run does not take it for
            // a finished copy.
            FileUtils.deleteFile(FileUtils.getFileViewerDir(MuPDFActivity.this, item.getId()) + "/" + FileUtils.getLocalFileName(item));
            onShowFault();
            // A missing resource gets its own dialog; other errors are shown only while the
            // activity is started.
            if (exception != null
                    && NetworkException.NetExcep.resource_not_found.equals(exception.getExceptionType())) {
                showResourceNotFound();
            } else {
                if (isStarted()) {
                    CybezoDialogFactory.handleException(MuPDFActivity.this, exception, null);
                }
            }
            hasLoaded = true;
        }

        @Override
        public void run() {
            // A file already in the viewer folder is opened directly without contacting the
            // server.
            String path = FileUtils.getFileViewerDir(MuPDFActivity.this, item.getId());
            if (FileUtils.isExists(path + "/" + FileUtils.getLocalFileName(item))) {
                onShowSuccess(item);
            } else {
                super.run();
            }
        }
    }

    /**
     * Fetches a preview into fileDir and marks the item downloading, then downloaded. A negative
     * reviewID requests the plain representation; otherwise a cached item is skipped, an offline
     * copy is copied, and only then is the review's representation downloaded. saveInDB also
     * records the item locally.
     */
    public void downloadContentItem(LocalcontentItem item,final long reviewID,String fileDir,boolean saveInDB) {
        item.setState(DataTypes.Transport_State.downloading.name());
        String path = fileDir;
        String downloadFileName;
        try {
            downloadFileName = FileUtils.getLocalFileName(item);
            DataTypes.ServerAddr currentServer = SettingProvider.getCurrentService(this);
            if (reviewID < 0) {
                mDownloadTools.downloadFile(currentServer.getServerAddr() + "/file/representation_download/" + item.getId() + "?kind=" + item.getKind() + "&file_version_key=" + item.getFile_version_key(), path, downloadFileName);
            } else {
                // 如果已经缓存跳过
                if (FileUtils.isItemCached(MuPDFActivity.this,item)) {
                    // Returns with the state still set to downloading and no path set.
                    return;
                }
                if(FileUtils.isItemOfflined(MuPDFActivity.this,item)){
                    FileUtils.copyFile(FileUtils.getItemOfflinePath(MuPDFActivity.this,item),path + "/" + downloadFileName);
                }else {
                    mDownloadTools.downloadFile(currentServer.getServerAddr() + "/file/representation_download/" + item.getId() + "?kind=" + item.getKind() + "&file_version_key=" + item.getFile_version_key() + "&from_review_id=" + reviewID, path, downloadFileName);
                }
            }
            // Reached after the copy or download returns; the path joins folder and file name with
            // "/".
            item.setPath(path + "/" + downloadFileName);
            item.setState(DataTypes.Transport_State.download_success.name());
            if(saveInDB){
                LibraryService.getInstance(this).saveLocalFile(item);
                LibraryService.getInstance(this).inserOfflineContent(item);
            }
        } catch (Exception e) {
            showGeneralError();
            if (item != null) {
                item.setState(DataTypes.Transport_State.download_fault.name());
                if(saveInDB)
                    LibraryService.getInstance(MuPDFActivity.this).inserOfflineContent(item);
            }
        }
    }
    /**
     * Shows at most one guide tip per call, in a fixed order: file name (only when the title is
     * cut short), comment, share, review (not for personal users), then more. Dismissing a tip
     * stores its flag and calls this again, so the next tip follows.
     */
    protected void checkGuideTipsNeedShow() {
        int[] location = new int[2];
        if (!SettingProvider.getGuideFileNameDialog(MuPDFActivity.this) && Utils.hasEllipsized(title)) {
            // The file-name tip is built only once per activity; after dismissal its flag is set,
            // so this branch is not entered again.
            if (mTips == null) {
                mTips = TipsToastMaker.makeTips(MuPDFActivity.this, MuPDFActivity.this.getString(R.string.tips_doubleclick_show_filename), R.drawable.pao);
                mTips.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SettingProvider.setGuideFileNameDialog(MuPDFActivity.this, true);
                        checkGuideTipsNeedShow();
                    }
                });
                mTips.showAsDropDown(title, 0, SystemHelper.dip2px(MuPDFActivity.this, -4));
            }
        } else if (!SettingProvider.getGuideBrowserComment(MuPDFActivity.this)) {
            // Each button tip needs its button shown on screen and no copy of that tip already
            // showing.
            if (mBottonHolder != null && mBottonHolder.Comment!=null&&mBottonHolder.Comment.isShown() && (guideComment == null || !guideComment.isShowing())) {
                guideComment = TipsToastMaker.makeTips(MuPDFActivity.this, MuPDFActivity.this.getString(R.string.tips_browser_comment), R.drawable.pao_bottom);
                guideComment.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SettingProvider.setGuideBrowserComment(MuPDFActivity.this, true);
                        checkGuideTipsNeedShow();
                    }
                });
                // The tip is placed 10 dp left of and 40 dp above the button's screen position;
                // the later branches use the same offsets.
                mBottonHolder.Comment.getLocationOnScreen(location);
                guideComment.showAtLocation(mBottonHolder.Comment, 0, location[0] - SystemHelper.dip2px(MuPDFActivity.this, 10), location[1] - SystemHelper.dip2px(MuPDFActivity.this, 40));
            }
        } else if (!SettingProvider.getGuideBrowserShare(MuPDFActivity.this)) {
            if (mBottonHolder != null && mBottonHolder.Share!=null&&mBottonHolder.Share.isShown() && (guideShare == null || !guideShare.isShowing())) {
                guideShare = TipsToastMaker.makeTips(MuPDFActivity.this, MuPDFActivity.this.getString(R.string.tips_browser_share), R.drawable.pao_bottom);
                guideShare.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SettingProvider.setGuideBrowserShare(MuPDFActivity.this, true);
                        checkGuideTipsNeedShow();
                    }
                });
                mBottonHolder.Share.getLocationOnScreen(location);
                guideShare.showAtLocation(mBottonHolder.Share, 0, location[0] - SystemHelper.dip2px(MuPDFActivity.this, 10), location[1] - SystemHelper.dip2px(MuPDFActivity.this, 40));
            }
        } else if (!SettingProvider.getGuideBrowserReview(MuPDFActivity.this)
                && !SettingProvider.getContact(this).isPersonal_user()) {
            if (mBottonHolder != null && mBottonHolder.SendReview!=null&&mBottonHolder.SendReview.isShown() && (guideReview == null || !guideReview.isShowing())) {
                guideReview = TipsToastMaker.makeTips(MuPDFActivity.this, MuPDFActivity.this.getString(R.string.tips_browser_review), R.drawable.pao_bottom);
                guideReview.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SettingProvider.setGuideBrowserReview(MuPDFActivity.this, true);
                        checkGuideTipsNeedShow();
                    }
                });
                mBottonHolder.SendReview.getLocationOnScreen(location);
                guideReview.showAtLocation(mBottonHolder.SendReview, 0, location[0] - SystemHelper.dip2px(MuPDFActivity.this, 10), location[1] - SystemHelper.dip2px(MuPDFActivity.this, 40));
            }
        } else if (!SettingProvider.getGuideBrowserHostory(this)) {
            if (mBottonHolder != null && mBottonHolder.More!=null&&mBottonHolder.More.isShown() && (guideHostory == null || !guideHostory.isShowing())) {
                guideHostory = TipsToastMaker.makeTips(MuPDFActivity.this, MuPDFActivity.this.getString(R.string.tips_browser_more), R.drawable.pao_bottom);
                guideHostory.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SettingProvider.setGuideBrowserHostory(MuPDFActivity.this, true);
                        checkGuideTipsNeedShow();
                    }
                });
                mBottonHolder.More.getLocationOnScreen(location);
                guideHostory.showAtLocation(mBottonHolder.More, 0, location[0] - SystemHelper.dip2px(MuPDFActivity.this, 10), location[1] - SystemHelper.dip2px(MuPDFActivity.this, 40));
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // The menu key shows the bars and is consumed; other keys go to the parent.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showButtons();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Teardown started from onDestroy: the fetch is cancelled and the thumbnails released on this
     * thread, while the core is closed on the UI thread.
     */
    class ExitThread extends Thread {
        @Override
        public void run() {
            if (mFileReviewThread != null) {
                mFileReviewThread.cancel();
                mFileReviewThread = null;
            }
            if (pdfPreviewPagerAdapter != null) {
                pdfPreviewPagerAdapter.releaseSource();
                pdfPreviewPagerAdapter = null;
            }
            if (core != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the posted work runs later than the outer check.
                        if (core != null) {
                            core.onDestroy();
                            core = null;
                        }
                    }
                });
            }
            // showResourceNotFound and showGeneralError check this, so failures that arrive during
            // teardown show no dialog.
            hasFinished = true;
            System.gc();
        }
    }
}
