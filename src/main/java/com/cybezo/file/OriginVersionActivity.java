/*
 * Shows the version history fragment of one file below a simple title bar, passing the intent's
 * extras on as the fragment's arguments.
 */
package com.cybezo.file;

import android.os.Bundle;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.file.fragment.OriginVersion;
import com.cybezo.framework.BaseActivity;

/**
 * Hosts the version history (OriginVersion) of the file given as "ItemInfo".
 */
public class OriginVersionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_content);
        // Only on a fresh start: after re-creation the fragment manager restores the fragment with
        // its arguments, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            OriginVersion originVersion = new OriginVersion();
            originVersion.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content, originVersion).commit();
        }
    }

    @Override
    public boolean initActionBar() {
        ActionBarHelper.initSimpleActionBar(this, getString(R.string.originversion), true);
        return true;
    }

    @Override
    public String getActivityTag() {
        // Class.toString gives "class " plus the full name, unlike the base's simple name.
        return OriginVersionActivity.class.toString();
    }
}
