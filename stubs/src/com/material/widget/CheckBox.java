// Stand-in for the third-party "material widget" library's com.material.widget.CheckBox (a check box
// that draws a touch ripple), which no served Maven package provides. A plain android.widget.CheckBox
// with the constructors layout inflation calls; the ripple is left out.
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
