package com.cybezo.network;

/**
 * Network helpers of the login screens.
 */
public class NetUtils {

    /**
     * A login screen that validates the login it was given.
     */
    public interface WifiInterface {
        void loginValidate(String... str);
    }
}
