package com.cybezo;

/**
 * Settings of this build of the app.
 */
public class ModuleConfig {
    /**
     * The product id the app's usage statistics are filed under (AnalysisManager).
     */
    public static final String X_CUSTOM_PRODUCTID = "cybezo";
}
