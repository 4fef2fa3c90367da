package com.belnedor.sdk.listener;

/** The player confirmed the exit dialog. */
public interface ExitGameListener {
    /**
     * Only a confirmed exit is reported through this.
     */
    void exitSuccessed();
}
