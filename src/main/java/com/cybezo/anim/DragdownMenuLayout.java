/*
 * Drop-down menu container: its first child slides down from above while a separate parent
 * ViewGroup gets an effect and fades in, and hide reverses both. The child is taken in
 * onFinishInflate, and the parent must be given through setParentView before show or hide is
 * called. A listener set with setOnWindowStateChangeListener hears when the layout is attached and
 * when the hide animation ends.
 */
package com.cybezo.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.cybezo.anim.effect.DimEffect;
import com.cybezo.anim.effect.Effect;
import com.cybezo.baseutils.SystemHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 顶部下拉菜单布局
 */
public class DragdownMenuLayout extends FrameLayout
{
    /**
     * Needs the layout to be inflated with at least one child before isShown, show or hide is
     * used.
     */
    private ViewGroup contentView;

    /**
     * Base duration in ms: show fades the parent for 105 ms and then slides for 210 ms, while hide
     * runs both for 110 ms.
     */
    private int DURING = 210;

    private ViewGroup mParentVG;
    private Effect mEffect;

    public DragdownMenuLayout(Context context)
    {
        super(context);
        init(context);
    }

    public DragdownMenuLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public DragdownMenuLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        mEffect = new DimEffect(1f);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        contentView = (ViewGroup) getChildAt(0);
    }

    public void setParentView(ViewGroup vg)
    {
        mParentVG = vg;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (mOnStateChangeListener != null)
            mOnStateChangeListener.onAttendedToWindow();
    }

    @Override
    public boolean isShown()
    {
        // Reflects the content child, which hide leaves GONE, rather than this layout.
        return contentView.isShown();
    }

    /**
     * 显示下拉菜单
     */
    public void show()
    {
        AnimatorSet animatorset = new AnimatorSet();
        // Starts above by the freshly measured height plus the dip2px(20) extra, so the content
        // begins fully out of view.
        ObjectAnimator trans = ObjectAnimator.ofFloat(contentView, "translationY", -measureViewHeight(contentView), 0);

        trans.setDuration(DURING);
        trans.setInterpolator(new DecelerateInterpolator());
        trans.addListener(new SimpleAnimationListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Undoes the GONE state that hide leaves behind.
                contentView.setAlpha(1);
                contentView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
            }
        });
        ViewHelper.setTranslationY(mParentVG, 0);
        mEffect.effect(mParentVG);
        // The parent starts transparent so it does not show before its fade-in.
        ViewHelper.setAlpha(mParentVG, 0);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mParentVG, "alpha", 0, 1.0f);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.setDuration(DURING / 2);
        // Fade, then slide, one after the other: 105 + 210 = 315 ms in total.
        animatorset.playSequentially(objectAnimator, trans);

        animatorset.start();
    }

    /**
     * 隐藏下拉菜单
     */
    public void hide()
    {
        AnimatorSet animatorSet = new AnimatorSet();
        // Slides up by the current measured height only, without the extra that show adds.
        ObjectAnimator objectAnimatorout = ObjectAnimator.ofFloat(contentView, "translationY", 0, -contentView.getMeasuredHeight());
        objectAnimatorout.setDuration(DURING - 100);
        objectAnimatorout.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimatorout.addListener(new SimpleAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // The content is made GONE and onInvisable fires only after the slide has
                // finished.
                contentView.setVisibility(GONE);
                if (mOnStateChangeListener != null)
                    mOnStateChangeListener.onInvisable();
            }
        });
        contentView.bringToFront();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mParentVG, "alpha", 1.0f, 0);
        objectAnimator.setDuration(DURING - 100);
        animatorSet.playTogether(objectAnimator, objectAnimatorout);
        animatorSet.start();
    }

    private int measureViewHeight(View view)
    {
        // UNSPECIFIED specs give the content's natural height even when it is GONE or not yet laid
        // out.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height = view.getMeasuredHeight();
        return height + SystemHelper.dip2px(getContext(), 20);
    }

    private OnWindowStateChangeListener mOnStateChangeListener;

    public void setOnWindowStateChangeListener(OnWindowStateChangeListener mOnStateChangeListener)
    {
        this.mOnStateChangeListener = mOnStateChangeListener;
    }

    public interface OnWindowStateChangeListener
    {
        /**
         * onAttendedToWindow follows onAttachedToWindow; onInvisable follows the end of hide.
         */
        void onAttendedToWindow();

        void onInvisable();

        void onTouchOutside();
    }

}
