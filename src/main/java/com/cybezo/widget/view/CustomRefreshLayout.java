/*
 * Adds load-more at the bottom to a SwipeRefreshLayout whose child is a ListView. At layout it
 * caches the first ListView child and installs ScrollForwarder as its scroll listener; on each
 * scroll that forwarder passes events on and calls triggerLoad when the list cannot scroll further
 * down, no load is running, the finger has moved up by at least the touch slop and loading is
 * enabled. triggerLoad calls setLoading(true), which adds a footer with a spinning drawable and
 * jumps to it, then posts LoadMoreRunnable to call onLoad. The caller ends a load with finishLoad,
 * which removes the footer and resets the recorded touch positions. While a load runs the layout
 * does not intercept touches.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cybezo.widget.R;
import com.cybezo.widget.drawable.CustomMaterialProgressDrawable;

public class CustomRefreshLayout extends SwipeRefreshLayout {
    private ListView listView;
    private int touchSlop;
    /**
     * Raw screen y of the last down and the last move, recorded in dispatchTouchEvent.
     */
    private int downY;
    private int moveY;
    /**
     * Colors last given to setColorSchemeColors, reused for the footer spinner when its holder is
     * first created.
     */
    private int[] colors;
    private boolean loadEnabled = true;
    private boolean loading = false;
    private LinearLayout footer;
    OnLoadListener onLoadListener;
    /**
     * The caller's listener, kept here because the ListView's own listener slot holds
     * internalScrollListener, which forwards to it.
     */
    OnScrollListener scrollListener = null;
    private AbsListView.OnScrollListener internalScrollListener = new ScrollForwarder(this);

    private void initView() {
        // Touch slop in pixels, the least upward drag that counts as a pull for more.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        this.setColorSchemeResources(R.color.refresh_title);
        this.setProgressBackgroundColorSchemeResource(R.color.white);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomRefreshLayout(Context context) {
        super(context);
        initView();
    }

    private boolean canChildScrollDown() {
        getListView();
        // Direction 1 asks whether the list can still scroll toward its end.
        return ViewCompat.canScrollVertically(listView, 1);
    }

    /**
     * Package-private so ScrollForwarder can call it; all four conditions must hold.
     */
    final boolean shouldLoadMore() {
        return !canChildScrollDown() && !loading && hasScrolledEnough() && loadEnabled;
    }
    private boolean hasScrolledEnough(){
        // An upward drag makes moveY smaller than downY; e.g. down at 800 and move at 760 with a
        // slop of 24 gives 40 >= 24.
        return downY - moveY >= touchSlop;
    }

    final void triggerLoad() {
        // Skipped while no listener is set or a refresh is showing. setLoading(true) runs before
        // onLoad is posted, so later scroll callbacks see loading and do not trigger again.
        if (onLoadListener != null && ! isRefreshing()) {
            setLoading(true);
            postDelayed(new LoadMoreRunnable(this), 20);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recording here, before children see the event, captures positions even when the list
        // consumes the touch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = (int) ev.getRawY();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while loading leaves gestures to the list, so a pull-to-refresh cannot
        // start mid-load.
        if (loading) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Looks up and caches the first direct ListView child only once, then takes over its scroll
     * listener. Called from onLayout, setLoading and canChildScrollDown, so it works whichever
     * runs first.
     */
    private void getListView(){
        if(listView==null){
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ListView) {
                    listView = (ListView) child;
                    break;
                }
            }
            if (listView != null) {
                listView.setOnScrollListener(internalScrollListener);
            }
        }
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getListView();
    }

    @Override
    public void setColorSchemeColors(int... colors) {
        super.setColorSchemeColors(colors);
        this.colors = colors;
    }

    public void setLoadEnable(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    /**
     * Created lazily once and reused for every later load.
     */
    private void ensureFooter(){
        if(footer==null){
            footer = new LinearLayout(getContext());
            final int padding = getResources().getDimensionPixelOffset(R.dimen.refresh_load_footer_padding);
            footer.setOrientation(LinearLayout.HORIZONTAL);
            footer.setPadding(0, padding, 0, padding);
            footer.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The holder lives in the footer's tag; it is built only once, which adds the spinner image to
     * the footer and starts it with the colors known at that moment.
     */
    private void setupFooterHolder(){
        if (footer != null) {
            Object tag = footer.getTag();
            if (tag == null || !(tag instanceof LoadingDrawableHolder)) {
                LoadingDrawableHolder sd = new LoadingDrawableHolder(getContext(), footer, colors);
                footer.setTag(sd);
                sd.start();
            }

        }
    }

    /**
     * Stopping before starting restarts the animation; setLoading calls this through a post 10 ms
     * after the footer is added.
     */
    final void startLoadingAnim(){
        stopLoadingAnim();
        if (footer != null) {
            Object tag = footer.getTag();
            if (tag != null && tag instanceof LoadingDrawableHolder) {
                ((LoadingDrawableHolder) tag).start();
            }
        }
    }

    private void stopLoadingAnim(){
        if (footer != null) {
            Object tag = footer.getTag();
            if (tag != null && tag instanceof LoadingDrawableHolder) {
                ((LoadingDrawableHolder) tag).stop();
            }
        }
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishLoad(){
        setLoading(false);
    }

    /**
     * Does nothing when no ListView child exists. loading stays false when loading is disabled, so
     * the footer is removed instead of shown.
     */
    public void setLoading(boolean isLoading) {
        getListView();
        if (listView != null) {
            loading = loadEnabled && isLoading;
            ensureFooter();
            setupFooterHolder();
            if (loading) {
                if (listView.indexOfChild(footer) < 0) {
                    listView.addFooterView(footer);
                }
                // A selection past the last index jumps to the end so the footer comes into view.
                listView.setSelection(listView.getCount() + 1);
                postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        startLoadingAnim();
                    }
                }, 10);
            } else {
                stopLoadingAnim();
                listView.removeFooterView(footer);
                // Zeroing the positions makes hasScrolledEnough false until a new drag is
                // recorded.
                downY = 0;
                moveY = 0;
            }
        }
    }

    /**
     * Told when the list was dragged up at its end: load the next page, then call finishLoad.
     */
    public interface OnLoadListener {
        void onLoad();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Wraps an ImageView with a progress drawable, added to the given group as a square of
     * refresh_load_image_size.
     */
    static class LoadingDrawableHolder {
     ImageView imageView;
        CustomMaterialProgressDrawable progressDrawable;

        public LoadingDrawableHolder(Context context, ViewGroup loadingDrawableHolder, int... colors) {
            imageView = new ImageView(context);
            progressDrawable = new CustomMaterialProgressDrawable(context, imageView);
            progressDrawable.setSize(0);
            progressDrawable.setColorSchemeColors(colors);
            // Alpha 255 draws the spinner fully opaque.
            progressDrawable.setAlpha(255);
            imageView.setImageDrawable(progressDrawable);
            final int size = context.getResources().getDimensionPixelSize(R.dimen.refresh_load_image_size);
            loadingDrawableHolder.addView(imageView, new ViewGroup.LayoutParams(size, size));
        }

        public void start() {
            if (progressDrawable != null) {
                progressDrawable.start();
            }
        }

        public void stop() {
            if (progressDrawable != null){
                progressDrawable.stop();
            }
        }
    }
}
