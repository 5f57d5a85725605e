package com.youku.cloud.module;

import java.util.ArrayList;

/**
 * One ad: its resource, length, type, click url and the stat urls sent while it shows.
 */
public class AdvValue {
    /** resource url */
    public String RS;
    /** resource type, "img" for an image */
    public String RST;
    /** video type; "2" is left out of the playlist */
    public String VT;
    /** length in seconds */
    public int AL;
    /** ad type; "76" is an image ad */
    public String AT;
    /**
     * The public field names are the response's JSON keys, and fastjson fills the fields by them;
     * a renamed field is no longer filled.
     */
    public int SDKID;
    /** click url */
    public String CU;
    public String VSC;
    /** click stats */
    public ArrayList<String> CUM;
    /** stats sent while the ad plays */
    public ArrayList<String> SU;
    /** start stats */
    public ArrayList<String> SUS;
    /** end stats */
    public ArrayList<String> SUE;
    /** view stats */
    public ArrayList<String> VC;
}
