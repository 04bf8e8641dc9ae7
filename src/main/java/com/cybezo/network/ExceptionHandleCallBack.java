package com.cybezo.network;

/**
 * Passed last to every NetworkManager call; the server's errors are reported through it.
 */
public interface ExceptionHandleCallBack {
    /**
     * @return true when the callee handled (showed) the exception itself
     */
    boolean handleException(NetworkException exception);
}
