package com.selvanex.lib.sdk;

/**
 * An ad request that brought no ad
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
