package com.belnedor.sdk.listener;

/** The float bar asks its owner to close it. */
public interface ActionBarlistener {
    /**
     * FloatViewService closes the bar whatever state is passed.
     */
    void changeBar(int state);
}
