/*
 * Receives login's outcome: false on a failed or missing reply, true once the state is stored.
 */
package com.valnonor.sdk.domain;

public interface HamePageMessage {
    void sendMessage(boolean state);
}
