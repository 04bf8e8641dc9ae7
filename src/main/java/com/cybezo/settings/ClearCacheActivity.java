/*
 * Shows the app's cache size and clears the cache when asked. onCreate starts a CalCacheSize task
 * to measure the size. The clear row starts a task that clears the cache and then measures it
 * again. Each task writes the shared cacheSize field, then hands a Runnable to launch, and that
 * Runnable writes the formatted size to the label.
 */
package com.cybezo.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.taskpoll.Task;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.taskpoll.TaskController;
import com.cybezo.utils.Utils;

public class ClearCacheActivity extends BaseActivity {
    /**
     * Size last measured (by CalCacheSize or after clearing), read by both display runnables.
     */
    long cacheSize;
    /**
     * Both display runnables null-check this label before writing to it.
     */
    TextView cacheSizeView;

    @Override
    public boolean initActionBar() {
        ActionBarHelperNew.setupActionBar(this, getString(R.string.cache_setting), true);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_clearcache);
        cacheSizeView= (TextView) findViewById(R.id.userinfo_server_space);
        findViewById(R.id.lin_clean_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task, which the TaskBuilder singleton handles.
                TaskBuilder.getInstance().start(new Task<Object>() {
                    @Override
                    public Object performTask(TaskController taskController) {
                        // Clearing finishes and the size is measured again inside the task before
                        // the message and size text are posted.
                        Utils.clearCache(ClearCacheActivity.this);
                        cacheSize = Utils.getCacheSize(ClearCacheActivity.this);
                        launch(new Runnable() {
                            @Override
                            public void run() {
                                // The explicit Context cast picks the showMessage overload that
                                // takes a Context.
                                MessageBoxFactory.showMessage((Context) ClearCacheActivity.this, getString(R.string.cache_clear_finish));
                                if (cacheSizeView != null) {
                                    cacheSizeView.setText(Utils.formatSize(cacheSize, getString(R.string.no_limited)));
                                }
                            }
                        });
                        return null;
                    }
                });
            }
        });
        // The size is measured when the activity is created and again after clearing.
        TaskBuilder.getInstance().start(new CalCacheSize());
    }

    /**
     * An inner class, so it can write the activity's cacheSize and reach its label and launch.
     */
    class CalCacheSize extends Task<Object> {

        @Override
        public Object performTask(TaskController taskController) {
            cacheSize = Utils.getCacheSize(ClearCacheActivity.this);
            launch(new Runnable() {
                @Override
                public void run() {
                    if (cacheSizeView != null) {
                        cacheSizeView.setText(Utils.formatSize(cacheSize, getString(R.string.no_limited)));
                    }
                }
            });
            return null;
        }
    }
}
