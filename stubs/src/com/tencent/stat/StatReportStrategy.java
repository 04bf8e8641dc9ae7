// Stand-in for the MTA usage-statistics SDK (package com.tencent.stat), which no served Maven package
// provides. An analytics service is not rebuilt: only the members the app calls, and nothing is recorded
// or sent.
package com.tencent.stat;

public enum StatReportStrategy {
    BATCH, APP_LAUNCH
}
