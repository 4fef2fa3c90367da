package com.belnedor.sdk.listener;

/** The result of the SDK init (login-key config, request 23). */
public interface InitListener {
    void onSuccess(int code);

    void onFailure(int code, String msg);
}
