/*
 * Replacement for the anti-theft key library (stubs/): makes the ckey that the play-info and
 * check requests carry. The ckey is the md5 of "vid|ccode|client_ts|utid"; the service's
 * replacement (stubs/server) checks it the same way.
 */
package com.youku.antitheftchain.interfaces;

import com.youku.antitheftchain.exception.AntiTheftChainException;

import java.security.MessageDigest;

public class AntiTheftChainFactory {

    public static AntiTheftChainFactory create() {
        return new AntiTheftChainFactory();
    }

    public String getCkey(AntiTheftChainParam param) throws AntiTheftChainException {
        if (param == null || param.vid == null || param.clientTs == null) {
            throw new AntiTheftChainException("vid and client_ts are needed for a ckey");
        }
        String raw = param.vid + "|" + param.ccode + "|" + param.clientTs + "|" + param.utid;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(raw.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new AntiTheftChainException(e.toString());
        }
    }
}
