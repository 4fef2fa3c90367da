/*
 * Callbacks for a registration that succeeded or failed with a message.
 */
package com.belnedor.sdk.listener;

public interface RegisterListener {
    void registerSuccessed();

    void registerFailed(String msg);
}
