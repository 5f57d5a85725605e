/*
 * Holds a video's custom settings, with a getter and a setter per field and no logic. ban,
 * passless and the Noband status all default to 0. getNoband stays non-null until setNoband is
 * given null.
 */
package com.youku.cloud.module;

/**
 * The player custom info of a video, parsed from the custom-info response.
 */
public class CustomInfo {

    private int ban;
    private String atm;
    private String token;
    private int passless;
    /**
     * Made eagerly, so a response that leaves noband out still gives a Noband with status 0.
     */
    private Noband noband = new Noband();

    public int getBan() {
        return ban;
    }

    public void setBan(int ban) {
        this.ban = ban;
    }

    public String getAtm() {
        return atm;
    }

    public void setAtm(String atm) {
        this.atm = atm;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPassless() {
        return passless;
    }

    public void setPassless(int passless) {
        this.passless = passless;
    }

    public Noband getNoband() {
        return noband;
    }

    public void setNoband(Noband noband) {
        this.noband = noband;
    }

    /**
     * status 1 plays without the brand.
     */
    public static class Noband {
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
