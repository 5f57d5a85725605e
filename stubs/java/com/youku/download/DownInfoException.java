/*
 * Replacement for the download library (stubs/): why a download failed.
 */
package com.youku.download;

public class DownInfoException extends Exception {
    public DownInfoException(String message) {
        super(message);
    }
}
