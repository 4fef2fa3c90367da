package com.belnedor.sdk.listener;

/** code "1" paid, "2" waiting for confirmation, "-1" not paid; payGoBack when the pay screen closes. */
public interface PayListener {
    /**
     * cpOrderId is the game's order id given to the pay call.
     */
    void paySuccessed(String code, String cpOrderId);

    void payGoBack();
}
