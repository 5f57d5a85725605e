package com.youku.cloud.base;

public class BaseConfig {

    /**
     * The client's part of the ccode: its client id, or "" when none is set.
     */
    public static String getCCode(String clientId) {
        // Null gives "", so a caller can append the result without a null check.
        return clientId == null ? "" : clientId;
    }
}
