package com.youku.cloud.utils;

import java.util.UUID;

public class SessionUnitil {

    /** the session of the current play request; the ad requests carry it */
    public static String playEvent_session = "";

    public static String creatSession() {
        // 32 hex characters: a random UUID with its four dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
