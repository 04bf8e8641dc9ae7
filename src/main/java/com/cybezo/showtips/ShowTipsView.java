/*
 * Draws a dimmed overlay over the whole window with a clear cut-out over one target view at a
 * time, and moves through an array of TipsSteps with each click. show() first checks the one-time
 * store. After the delay it attaches the view to the activity's decor view, fades it in, and waits
 * for the first target to be laid out. For each step, updateTargetViewState fills in the centre
 * and radius, updateViews places that step's resView, and onDraw paints the scrim and the hole for
 * currentStep. setTarget and setShowTipsViewInterface must be called before show, because the
 * click handler and onDraw read targetViews and listener directly.
 */
package com.cybezo.showtips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.cybezo.CybezoApplication;
import com.cybezo.R;
import com.cybezo.baseutils.AppDebug;

public class ShowTipsView extends RelativeLayout {

    /**
     * currentStep indexes targetViews; clicks advance it, and dismissal resets it to 0.
     * displayOneTimeID is the key passed to StoreUtils.
     */
    private int displayOneTimeID = 0, delay = 0, currentStep = 0;
    private String title;
    private String description;
    private boolean displayOneTime, custom;
    private StoreUtils showTipsStore;
    private Context mContext;
    /**
     * screenX and screenY hold the overlay's own size from onSizeChanged; updateViews uses screenY
     * to place the tip.
     */
    private int title_color, description_color, background_color, screenX, screenY, circleColor;
    private ShowTipsViewInterface listener;
    private TipsSteps[] targetViews;
    private RelativeLayout tipsLayout;
    /**
     * Becomes true once the current target has a non-zero width and height, and stops the
     * global-layout callback in show() from rebuilding again.
     */
    boolean isMeasured;

    public ShowTipsView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ShowTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

    }

    public ShowTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();

    }

    /**
     * Starts hidden with a transparent background, so the only thing visible is the scrim painted
     * in onDraw.
     */
    private void init() {
        setVisibility(GONE);
        setBackgroundColor(Color.TRANSPARENT);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the current step's resView before the step advances. With
                // 3 steps, the first two clicks move to steps 1 and 2, and the third reaches 3 >=
                // 3 and dismisses.
                listener.onPageClicked(targetViews[currentStep].resView);
                currentStep++;
                if (currentStep >= targetViews.length) {
                    // After the last step the overlay hides, detaches from the decor view and
                    // resets to step 0, so a later show() starts again from the first step.
                    ShowTipsView.this.setVisibility(GONE);
                    ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(ShowTipsView.this);
                    currentStep = 0;
                    listener.onPageDismiss();
                } else {

                    // The new step's centre and radius must be filled in before updateViews reads
                    // point_y.
                    updateTargetViewState();
                    updateViews();
                }
            }

        });
        showTipsStore = new StoreUtils(getContext());

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The overlay is added to the decor view, so this is the window size.
        this.screenX = w;
        this.screenY = h;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas temp = new Canvas(bitmap);
        Paint paint = new Paint();
        // A background_color of 0 counts as unset and falls back to the default.
        if (background_color != 0) {
            paint.setColor(background_color);
        } else {
            paint.setColor(Color.parseColor("#E6000000"));
        }
        // 透明度
        paint.setAlpha(210);
        // setAlpha replaces the colour's own alpha, so both the default's E6 (230) and any custom
        // colour's alpha end up at 210.
        temp.drawRect(0, 0, temp.getWidth(), temp.getHeight(), paint);


        final Paint transparentPaint = new Paint();
        transparentPaint.setColor(getResources().getColor(android.R.color.transparent));
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        TipsSteps step = this.targetViews[this.currentStep];
        Rect rect = new Rect();
        // The rect is in global coordinates and is used by the Oval and Rect shapes. Circle uses
        // point_x and point_y from updateTargetViewState instead.
        step.targetView.getGlobalVisibleRect(rect);

        // An INNER blur of radius 10 softens the hole's edge from the inside.
        BlurMaskFilter blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER);
        transparentPaint.setMaskFilter(blurFilter);

        if (step.transportMode == TransportMode.Circle) {
            temp.drawCircle(targetViews[currentStep].point_x, targetViews[currentStep].point_y, step.radius, transparentPaint);
        } else if (step.transportMode == TransportMode.Oval) {
            // Only the top edge moves, so the oval gets shorter. For example, with a status bar of
            // 72 and rect.top at 40, the top becomes 112.
            if (Build.VERSION.SDK_INT > 21 && rect.top < CybezoApplication.ScreenParams.StatusBarHeight) {
                rect.top += CybezoApplication.ScreenParams.StatusBarHeight;
            }
            temp.drawOval(new RectF(rect), transparentPaint);
        } else {
            // Rect, and any other mode that is not Circle or Oval, uses a fixed corner radius of
            // 15.
            temp.drawRoundRect(new RectF(rect), 15, 15, transparentPaint);

        }

        canvas.drawBitmap(bitmap, 0, 0, new Paint());
    }

    public void show(final Activity activity) {

        // An already-shown one-time tour removes the overlay instead of showing it. Here the host
        // activity comes from getContext(), not from the argument.
        if (isDisplayOneTime() && showTipsStore.hasShown(getDisplayOneTimeID())) {
            ShowTipsView.this.setVisibility(GONE);
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(ShowTipsView.this);

        } else {
            if (isDisplayOneTime()) {
                // The ID is stored before the delay runs, so the tour counts as shown even if it
                // never appears.
                showTipsStore.storeShownId(getDisplayOneTimeID());
            }
            // new Handler() binds to the calling thread's Looper, so show must be called on a
            // thread that has one, such as the main thread.
            new Handler()
                    .postDelayed(new Runnable() {
                        public void run() {
                            if (currentStep < ShowTipsView.this.targetViews.length) {
                                // A null first target means nothing is attached and the overlay
                                // never appears.
                                if (ShowTipsView.this.targetViews[currentStep].targetView != null) {
                                    ((ViewGroup) activity.getWindow().getDecorView()).addView(ShowTipsView.this);

                                    ShowTipsView.this.setVisibility(VISIBLE);

                                    Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

                                    ShowTipsView.this.startAnimation(fadeInAnimation);

                                    // The listener is never removed. isMeasured limits the rebuild
                                    // to the layout passes that run before the target has a size,
                                    // so a zero-size first pass is simply retried on the next one.
                                    final ViewTreeObserver observer = targetViews[currentStep].targetView.getViewTreeObserver();
                                    observer.addOnGlobalLayoutListener(
                                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                                @Override
                                                public void onGlobalLayout() {
                                                    if (!isMeasured) {
                                                        updateTargetViewState();
                                                        updateViews();

                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    }, getDelay());
        }

    }

    /**
     * Fills in the current step's unset values. For example, a target at window (100, 400) sized
     * 200x80 gets the centre (200, 440) and a radius of 100. If the width is still 0, the radius
     * stays 0 and is computed again on a later call.
     */
    private void updateTargetViewState() {
        if (ShowTipsView.this.targetViews[currentStep].targetView.getHeight() > 0
                && ShowTipsView.this.targetViews[currentStep].targetView.getWidth() > 0) {
            isMeasured = true;
        }
        if (targetViews[currentStep].point_x <= 0
                || targetViews[currentStep].point_y <= 0) {
            int[] location = new int[2];
            targetViews[currentStep].targetView.getLocationInWindow(location);
            int x = location[0]
                    + targetViews[currentStep].targetView.getWidth() / 2;
            int y = location[1]
                    + targetViews[currentStep].targetView.getHeight() / 2;
            targetViews[currentStep].point_x = x;
            targetViews[currentStep].point_y = y;
        }
        AppDebug.d("TIPSDEV", " ==================>>>>  X:" + targetViews[currentStep].point_x + " Y: " + targetViews[currentStep].point_y);
        if (targetViews[currentStep].radius <= 0) {
            targetViews[currentStep].radius = targetViews[currentStep].targetView.getWidth() / 2;
        }
    }

    /**
     * Rebuilds the child layout for the current step, dropping the previous step's views.
     */
    private void updateViews() {
        removeAllViews();

        tipsLayout = new RelativeLayout(getContext());

        LayoutParams params;
        params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // keep the tip view clear of the bottom bar for these two corner gravities
        if (targetViews[currentStep].gravity == (Gravity.BOTTOM | Gravity.END)
                || targetViews[currentStep].gravity == (Gravity.TOP | Gravity.START)) {
            params.bottomMargin = CybezoApplication.ScreenParams.BottomBarHeight;
        }

        tipsLayout.addView(targetViews[currentStep].resView, params);

        LayoutParams paramsTexts = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // When the centre lies in the top half, the tip layout starts at point_y; otherwise it
        // starts at the top. With screenY 1920, a point_y of 440 gives topMargin 440, and 1500
        // gives 0. Both cases are screenY tall and use the step's gravity.
        if (screenY / 2 > targetViews[currentStep].point_y) {
            paramsTexts.height = screenY;
            paramsTexts.topMargin = targetViews[currentStep].point_y;
            tipsLayout.setGravity(targetViews[currentStep].gravity);
        } else {
            paramsTexts.height = screenY;
            tipsLayout.setGravity(targetViews[currentStep].gravity);

        }
        tipsLayout.setLayoutParams(paramsTexts);
        addView(tipsLayout);

        // Redraws so that onDraw cuts the hole for the new step.
        invalidate();
    }

    /**
     * The array is kept as passed; it must be non-empty before show() and any click.
     */
    public void setTarget(TipsSteps... tipsSteps) {
        targetViews = tipsSteps;
    }

    /**
     * Returns the centre in parent coordinates, using left and top, unlike the window coordinates
     * used by updateTargetViewState.
     */
    static Point getShowcasePointFromView(View view) {
        Point result = new Point();
        result.x = view.getLeft() + view.getWidth() / 2;
        result.y = view.getTop() + view.getHeight() / 2;
        return result;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDisplayOneTime() {
        return this.displayOneTime;
    }

    public void setDisplayOneTime(boolean displayOneTime) {
        this.displayOneTime = displayOneTime;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDisplayOneTimeID() {
        return this.displayOneTimeID;
    }

    public void setDisplayOneTimeID(int displayOneTimeID) {
        this.displayOneTimeID = displayOneTimeID;
    }

    public void setTitle_color(int title_color) {
        this.title_color = title_color;
    }

    public void setDescription_color(int description_color) {
        this.description_color = description_color;
    }

    public void setShowTipsViewInterface(ShowTipsViewInterface listener) {
        this.listener = listener;
    }

    public int getBackground_color() {
        return background_color;
    }

    public void setBackground_color(int background_color) {
        this.background_color = background_color;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * Chooses the hole shape in onDraw: Circle uses the step's centre and radius, while Oval and
     * Rect use the target's visible rectangle.
     */
    public static enum TransportMode {
        Circle,
        Rect,
        Oval
    }
}
