/*
 * A fixed-width, clickable action-bar slot that shows one centred icon and takes its image, click
 * listener and view id from an ActionIconBeen. init sets LinearLayout layout params on the frame,
 * so a LinearLayout parent is expected. updateIcon skips rebinding when the slot already shows the
 * same action.
 */
package com.cybezo.actionbar.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybezo.R;

public class ActionBarIcon extends FrameLayout {
    private ImageView icon;
    /**
     * The last action bound by updateIcon. It is null until the first bind and is compared on its
     * action field to detect a repeat bind.
     */
    private ActionIconBeen actionBeen;

    public ActionBarIcon(Context context) {
        super(context);
        init(context);
    }

    public ActionBarIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionBarIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int width = (int) context.getResources().getDimension(R.dimen.Title_Action_Btn_Width);
        // The width comes from a dimension resource and the height fills the parent row.
        LinearLayout.LayoutParams icon_params=new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        icon_params.gravity=Gravity.CENTER_VERTICAL;
        this.setLayoutParams(icon_params);
        this.setBackgroundResource(R.drawable.bt_nobgd);

        icon = new ImageView(new ContextThemeWrapper(context, R.style.Actionbar_Icon), null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Only the frame is clickable, so taps on the image reach the frame's listener.
        icon.setClickable(false);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        addView(icon, lp);
        this.setClickable(true);
        this.setFocusable(true);
    }

    /**
     * Binds the given action to this icon unless it already shows the same action.
     *
     * @return true if the icon was updated
     */
    public boolean updateIcon(ActionIconBeen been) {
        boolean result=true;
        // Only the action field is compared, so a new been with the same action but a different
        // icon or listener is ignored and false is returned. A null been throws a
        // NullPointerException on either branch.
        if (actionBeen != null && actionBeen.action == been.action) {
            result=false;
        } else {
            actionBeen = been;
            icon.setImageResource(been.iconResId);
            // A null listener leaves any earlier listener on the frame in place.
            if(been.onClickListener!=null)
                this.setOnClickListener(been.onClickListener);
            this.setId(been.id);
        }
        return result;
    }
}
