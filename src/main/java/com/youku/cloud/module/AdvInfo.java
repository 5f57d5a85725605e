package com.youku.cloud.module;

import java.util.ArrayList;

/**
 * An ad response: the ads of one position.
 */
public class AdvInfo {
    /**
     * Left null when the response has no VAL.
     */
    public ArrayList<AdvValue> VAL;
}
