/*
 * Builds a tip popup without showing it, placing the text on a given background resource; the
 * caller shows the returned window. The inflated simple_tips layout puts the text in tips_text. A
 * padding of 16 dp is converted to pixels for each side. The PopupWindow wraps its content and is
 * focusable and outside-touchable.
 */
package com.cybezo.showtips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.SystemHelper;

public class TipsToastMaker {


    public static PopupWindow makeTips(Context context, String text, int res) {
        View popView = LayoutInflater.from(context).inflate(R.layout.simple_tips, null);
        TextView tipstext = (TextView) popView.findViewById(R.id.tips_text);
        tipstext.setText(text);
        popView.setBackgroundResource(res);
        popView.setPadding(SystemHelper.dip2px(context, 16), SystemHelper.dip2px(context, 16)
                , SystemHelper.dip2px(context, 16), SystemHelper.dip2px(context, 16));
        final PopupWindow popwindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popwindow.setFocusable(true);
        // Any touch on the popup's content dismisses it. Returning false leaves the event
        // unconsumed.
        popView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popwindow != null && popwindow.isShowing()) {
                    popwindow.dismiss();
                }

                return false;
            }
        });

        popwindow.setOutsideTouchable(true);
        return popwindow;
    }
}
