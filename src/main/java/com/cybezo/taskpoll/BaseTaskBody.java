package com.cybezo.taskpoll;

import android.os.Bundle;

/**
 * What a BaseTaskLoader's load was started with.
 */
public class BaseTaskBody {
    public final Bundle bundle;
    public final Object caller;

    public BaseTaskBody(Bundle bundle, Object caller) {
        this.bundle = bundle == null ? new Bundle() : bundle;
        this.caller = caller;
    }
}
