/*
 * Lays out contact items in wrapping rows and builds those items from a contact array. onMeasure
 * walks the visible children left to right, starts a new row whenever the next child would pass
 * the content width, and keeps the row step in mHeight. onLayout repeats the same walk and reuses
 * that mHeight, so it relies on onMeasure having run first. setContacts rebuilds the children: an
 * optional header, then one UserItemView per contact. When collapsing more than three contacts, it
 * adds only the first three plus a tappable count text, which re-expands the list and notifies
 * ExpandedListener.
 */
package com.cybezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;

public class ClipContactView extends ViewGroup {
    /**
     * Gaps in pixels: PAD_V is added to each child's height to get the row height, and PAD_H
     * follows each child horizontally.
     */
    private static final int PAD_V = 2;
    private static final int PAD_H = 2;
    public String TAG = "ClipContactView";
    private int mHeight;
    private Context mContext;
    private ExpandedListener mListener;
    private Contact[] users;
    private String header;

    public void setExpandedListener(ExpandedListener mListener) {
        this.mListener = mListener;
    }

    public ClipContactView(Context context) {
        super(context);
        init(context);
    }

    public ClipContactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ClipContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * 通过onMeasure()和onLayout()实现的自定义布局
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrapping needs a bounded width, so the width spec is expected to be EXACTLY or AT_MOST.
        assert (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED);

        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
                - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
                - getPaddingBottom();

        final int count = getChildCount();
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int childHeightMeasureSpec;
        // Children are capped by the parent's height only when that height is AT_MOST; under
        // EXACTLY or UNSPECIFIED they measure with no limit.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }

        // mHeight is a running maximum over every child measured so far, not a per-row value, so
        // each wrap advances by the tallest child seen up to that point plus PAD_V.
        mHeight = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(width,
                        MeasureSpec.AT_MOST), childHeightMeasureSpec);
                final int childw = child.getMeasuredWidth();
                mHeight = Math.max(mHeight,
                        child.getMeasuredHeight() + PAD_V);
                // Example with zero padding, a 100px content width and 40px children: xpos goes 0,
                // 42, 84, and the third child would reach 124 > 100, so it starts a new row at the
                // left padding.
                if (xpos + childw > width) {
                    xpos = getPaddingLeft();
                    ypos += mHeight;
                }
                xpos += childw + PAD_H;
            }
        }

        /**
         * 如果我们定义的模式是UNSPECIFIED模式
         */
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // UNSPECIFIED takes the full height of the rows, and AT_MOST shrinks to that height
            // when it is smaller. EXACTLY keeps the given size minus padding.
            height = ypos + mHeight;

        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (ypos + mHeight < height) {
                height = ypos + mHeight;
            }
        }
        height += 5; // Extra room below the last row.
        // Padding is added back so the measured width matches the spec size.
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height);
    }

    /**
     * 子View入口
     *
     * @param changed
     * @param l
     * @param t
     * @param r
     * @param b
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // This must use the same wrap rule and gaps as onMeasure; otherwise children would land on
        // different rows from the ones they were measured into.
        final int width = r - l - getPaddingLeft() - getPaddingRight();
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();

                if (xpos + childw > width) {
                    xpos = getPaddingLeft();
                    ypos += mHeight;
                }
                child.layout(xpos, ypos, xpos + childw, ypos + childh);
                xpos += childw + PAD_H;
            }
        }
    }

    /**
     * Replaces all children on each call, and users must be non-null. With colpose and more than
     * three users, it shows three collapsed items plus the count text; e.g. five users give three
     * items and a count of 2. Otherwise every user is shown expanded, and the last one is flagged
     * as latest.
     */
    public void setContacts(String header, Contact[] users, boolean colpose) {
        // Both fields are stored before any item is added, because addFristItem reads users.length
        // and the count text's click handler reuses both.
        this.users = users;
        this.header = header;
        this.removeAllViews();
        if (header != null) {
            TextView tv = new TextView(mContext);
            tv.setTextAppearance(mContext, R.style.Large_Name_Form_Title);
            tv.setText(header);
            addView(tv);
        }
        if (users.length > 3 && colpose) {
            for (int i = 0; i < 3; i++) {
                if (i == 0) {
                    addFristItem(users[i], colpose);
                } else {
                    addNewItem(users[i], false, colpose);
                }
            }
            TextView ClipText = new TextView(mContext);
            ClipText.setSingleLine();
            setClipString(ClipText, users.length - 3);
            addView(ClipText);

        } else {
            for (int i = 0; i < users.length; i++) {
                if (i == 0) {
                    addFristItem(users[i], false);
                } else if (i < users.length - 1) {
                    addNewItem(users[i], false, false);
                } else {
                    addNewItem(users[i], true, false);
                }
            }
        }
    }

    /**
     * The first item differs from the others in two ways: it marks the contact active before
     * opening its detail screen, and it counts as latest when it is the only contact. Collapsed
     * items get no click handler. The context must be a BaseActivity for the navigation cast to
     * succeed.
     */
    private void addFristItem(final Contact user, boolean collpse) {
        UserItemView userItem = new UserItemView(mContext, user);
        if (!collpse) {
            userItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    user.setIs_active(true);
                    CybezoRedirector.gotoContactDetail((BaseActivity) mContext, user);
                }
            });
        }
        userItem.setPadding((int) mContext.getResources().getDimension(R.dimen.contact_name_item_span), 2, 0, 0);
        userItem.setContact(user, collpse, users.length == 1);
        addView(userItem);
    }

    private void addNewItem(final Contact user, boolean isLeatest, boolean collpse) {
        UserItemView userItem = new UserItemView(mContext, user);
        if (!collpse) {

            userItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CybezoRedirector.gotoContactDetail((BaseActivity) mContext, user);
                }
            });
        }
        userItem.setPadding((int) mContext.getResources().getDimension(R.dimen.contact_name_item_span), 2, 0, 0);
        userItem.setContact(user, collpse, isLeatest);
        addView(userItem);
    }

    /**
     * Tapping the count text rebuilds the same header and users uncollapsed, then tells the
     * listener so the host can react to the size change.
     */
    private void setClipString(TextView tv, int num) {
        String str = String.format(getResources().getString(R.string.cliptext), num);
        tv.setTextAppearance(mContext, R.style.Large_Name_WrapContent);
        tv.setTextColor(mContext.getResources().getColor(R.color.title_color));
        tv.setText(str);
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setContacts(header, users, false);
                if (mListener != null) {
                    mListener.onExpanded();
                }
            }
        });
    }

    public interface ExpandedListener {
        public void onExpanded();
    }
}
