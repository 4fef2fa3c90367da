package com.quararex.youni.sdk;

import com.quararex.youni.sdk.IBizCallback;

interface IYouniPayApi {
    long registerCallback(IBizCallback cb);
    void unregisterCallback(long id);
    void pay(String json, String packageName);
}
