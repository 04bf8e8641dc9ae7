// Stand-in for the Umeng feedback agent (package com.umeng.fb), which no served Maven package provides.
// Only the members the app calls: there is no feedback service here, so the feedback screen opens nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
    }
}
