// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView of the SwipeMenuListView library
// (not served by Maven Central): a ListView whose rows show their menu (made by the creator for the
// row's view type) when swiped to the left; a tap on a menu item goes to the OnMenuItemClickListener.
// Only the members the app calls; the menu opens at once, without the library's animation.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A left swipe past the touch slop opens the row's menu at once by making it visible beside the
 * content, which shrinks to make room. Unlike the library, where the row slides with the finger
 * and a right swipe closes the menu, a right swipe here does nothing. The menu closes when a new
 * touch lands on another row, when another row is swiped open, when the row is rebound, or when a
 * menu item's click is not handled.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mTouchPosition = INVALID_POSITION;
    private boolean mSwiping;
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipeLeft(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && isSwipeLeft(ev)) {
                    View child = getChildAt(mTouchPosition - getFirstVisiblePosition());
                    if (child instanceof MenuRow && ((MenuRow) child).hasMenu()) {
                        closeOpenMenu();
                        mOpenRow = (MenuRow) child;
                        mOpenRow.openMenu();
                        mSwiping = true;
                        // the press turns into a swipe: the row is not clicked
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mSwiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        int position = pointToPosition((int) mDownX, (int) mDownY);
        if (position != mTouchPosition || mOpenRow == null) {
            closeOpenMenu();
        }
        mTouchPosition = position;
    }

    private boolean isSwipeLeft(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        return mTouchPosition != INVALID_POSITION && dx < -mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
    }

    private void closeOpenMenu() {
        if (mOpenRow != null) {
            mOpenRow.closeMenu();
            mOpenRow = null;
        }
    }

    /**
     * A row: the adapter's view, then its menu, shown only while the row is swiped open.
     */
    private class MenuRow extends LinearLayout {
        final View mContent;
        final SwipeMenu mMenu;
        final LinearLayout mMenuView;
        int mPosition;

        MenuRow(Context context, View content, SwipeMenu menu) {
            super(context);
            setOrientation(HORIZONTAL);
            mContent = content;
            mMenu = menu;
            addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mMenuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.mTitle);
                button.setTextSize(item.mTitleSize);
                button.setTextColor(item.mTitleColor);
                button.setBackgroundDrawable(item.mBackground);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean handled = mOnMenuItemClickListener != null
                                && mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                        if (!handled) {
                            closeOpenMenu();
                        }
                    }
                });
                mMenuView.addView(button, new LayoutParams(item.mWidth, LayoutParams.MATCH_PARENT));
            }
            mMenuView.setVisibility(GONE);
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        boolean hasMenu() {
            return !mMenu.getMenuItems().isEmpty();
        }

        void openMenu() {
            mMenuView.setVisibility(VISIBLE);
        }

        void closeMenu() {
            mMenuView.setVisibility(GONE);
        }
    }

    /**
     * Hands out the wrapped adapter's rows inside MenuRows; a recycled MenuRow whose menu was made
     * for the row's view type keeps it and gets its content rebound.
     */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            int viewType = mAdapter.getItemViewType(position);
            if (convertView instanceof MenuRow && ((MenuRow) convertView).mMenu.getViewType() == viewType) {
                row = (MenuRow) convertView;
                row.closeMenu();
                mAdapter.getView(position, row.mContent, parent);
            } else {
                SwipeMenu menu = new SwipeMenu(viewType);
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(getContext(), mAdapter.getView(position, null, parent), menu);
            }
            row.mPosition = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
