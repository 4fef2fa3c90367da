package com.belnedor.sdk.listener;

/** The bind-phone form: OnSettingComplete(1) bound, (0) closed unbound. */
public interface OnAccountManagerListener {
    void OnSettingComplete(int result);

    void OnLogout();
}
