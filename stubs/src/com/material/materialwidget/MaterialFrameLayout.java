// Stand-in for the third-party "material widget" library's com.material.materialwidget.MaterialFrameLayout
// (a FrameLayout that draws a touch ripple), which no served Maven package provides. A plain FrameLayout
// with the constructors the app calls; the ripple is left out.
package com.material.materialwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialFrameLayout extends FrameLayout {

    public MaterialFrameLayout(Context context) {
        super(context);
    }

    public MaterialFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
