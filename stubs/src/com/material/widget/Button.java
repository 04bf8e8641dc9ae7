// Stand-in for the third-party "material widget" library's com.material.widget.Button (a button that
// draws a touch ripple), which no served Maven package provides. A plain android.widget.Button with the
// constructors layout inflation calls; the ripple is left out.
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
