package com.cybezo.widget.drawable;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

/**
 * The spinning progress circle of the refresh layout's loading footer.
 */
public class CustomMaterialProgressDrawable extends CircularProgressDrawable {

    public CustomMaterialProgressDrawable(Context context, View parent) {
        super(context);
    }

    /**
     * CircularProgressDrawable.LARGE (0) or DEFAULT (1).
     */
    public void setSize(int size) {
        setStyle(size);
    }
}
