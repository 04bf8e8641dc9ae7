package com.cybezo.taskpoll;

import android.os.Bundle;

/**
 * What a BaseTaskLoader's load hands back.
 */
public class TaskResult {
    public final Bundle bundle = new Bundle();
}
