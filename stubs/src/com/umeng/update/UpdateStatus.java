// Stand-in for the Umeng update SDK's status names (package com.umeng.update); only the member the app reads.
package com.umeng.update;

public class UpdateStatus {
    /**
     * The status a check answers when a newer version is offered.
     */
    public static final int Yes = 0;
}
