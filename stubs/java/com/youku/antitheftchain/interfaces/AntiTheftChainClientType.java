/*
 * Replacement for the anti-theft key library (stubs/): the kinds of client.
 */
package com.youku.antitheftchain.interfaces;

public enum AntiTheftChainClientType {
    External
}
