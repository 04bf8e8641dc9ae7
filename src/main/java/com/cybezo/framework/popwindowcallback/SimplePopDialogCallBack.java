package com.cybezo.framework.popwindowcallback;

import android.os.Bundle;

/**
 * A PopDialogCallBack where cancel does nothing; it carries a bundle for the row handler.
 */
public abstract class SimplePopDialogCallBack implements PopDialogCallBack {

    protected Bundle mBundle;

    public SimplePopDialogCallBack(Bundle bundle) {
        mBundle = bundle;
    }

    @Override
    public void onCancleClick() {
    }
}
