/*
 * Hosts a single MediaFragment in a FrameLayout built in code and passes the intent's extras on as
 * the fragment's arguments.
 */
package com.cybezo.decoder.mediaContainer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

/**
 * Full-screen player of one audio or video preview: a MediaFragment given this screen's extras
 * ("preview_params", "media_type").
 */
public class MediaActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs an id so the fragment transaction can place the fragment in it.
        container.setId(com.cybezo.decoder.R.id.media_container);
        setContentView(container);
        // On recreation the fragment manager restores the fragment added before, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            MediaFragment fragment = new MediaFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), fragment, MediaFragment.getFragmentName()).commit();
        }
    }
}
