/*
 * A clickable, padded square frame for the action bar that holds one full-size ImageView styled
 * through a theme wrapper; updateIcon loads a bean's drawable, listener and id into it.
 */
package com.cybezo.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybezo.R;
import com.material.materialwidget.MaterialFrameLayout;

public class ActionBarIcon extends MaterialFrameLayout {

    private ImageView icon;


    public ActionBarIcon(Context context) {
        super(context);
        initActionbar(context);
    }

    public ActionBarIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initActionbar(context);
    }

    public ActionBarIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initActionbar(context);
    }

    private void initActionbar(Context context) {
        // Width and height both come from the same dimension and are truncated to whole pixels, so
        // the frame is square.
        int iconSize = (int) context.getResources().getDimension(R.dimen.actioinicon_size);
        // These are LinearLayout params, so size and vertical centering take effect only under a
        // LinearLayout parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.CENTER_VERTICAL;

        int iconPadding = (int) context.getResources().getDimension(R.dimen.actioinicon_padding);
        setLayoutParams(params);
        setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
        setBackgroundResource(R.drawable.bt_nobgd);

        //创建这个Icon 时指定style 从而初始化其中的property
        icon = new ImageView(new ContextThemeWrapper(context, R.style.Actionbar_Icon), null);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        // Not clickable, so touches reach the frame, which owns the click listener.
        icon.setClickable(false);
        addView(icon,iconParams);

        setClickable(true);
        setFocusable(true);

    }

    public void updateIcon(ActionButtonCreater.ActionIconBeen been){
        icon.setImageResource(been.resID);
        // A null listener keeps any listener set earlier.
        if(been.listener!=null) {
            setOnClickListener(been.listener);
        }
        // The id from the bean is what findViewById lookups against the bar match to find this
        // icon.
        setId(been.id);

    }

}
