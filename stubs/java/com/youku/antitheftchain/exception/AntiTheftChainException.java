/*
 * Replacement for the anti-theft key library (stubs/): its error.
 */
package com.youku.antitheftchain.exception;

public class AntiTheftChainException extends Exception {
    public AntiTheftChainException(String message) {
        super(message);
    }
}
