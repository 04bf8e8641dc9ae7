package com.cybezo.framework;

/**
 * A screen without the title bar: its content fills the window.
 */
public class NoTitleBarBaseActivity extends BaseActivity {

    @Override
    public boolean initActionBar() {
        return false;
    }
}
