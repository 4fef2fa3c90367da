/*
 * Callbacks for login, logout and cancelled-login results, each reported as a string code.
 */
package com.belnedor.sdk.listener;

/** "1" done, "-1" failed, "-10" account unavailable. */
public interface LoginListener {
    void loginSuccessed(String code);

    void logoutSuccessed(String code);

    void logcancelSuccessed(String code);
}
