package com.cybezo.ui.widget.expandlist;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from no height to its full height (type 0: expand) or shrinks it to nothing and
 * hides it (type 1: collapse).
 */
public class ExpandCollapseAnimation extends Animation {
    private final View mView;
    private final int mType;
    private final int mFullHeight;
    private final int mLayoutHeight;

    public ExpandCollapseAnimation(View view, int type) {
        mView = view;
        mType = type;
        int width = view.getWidth() > 0 ? view.getWidth() : ((View) view.getParent()).getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mLayoutHeight = view.getLayoutParams().height;
        mFullHeight = mLayoutHeight > 0 ? mLayoutHeight : view.getMeasuredHeight();
        if (mType == 0) {
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime < 1.0f) {
            float shown = mType == 0 ? interpolatedTime : 1.0f - interpolatedTime;
            mView.getLayoutParams().height = (int) (mFullHeight * shown);
        } else {
            // Done: the view takes the height of its layout again, and a collapsed one is hidden.
            mView.getLayoutParams().height = mLayoutHeight;
            if (mType != 0) {
                mView.setVisibility(View.GONE);
            }
        }
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
