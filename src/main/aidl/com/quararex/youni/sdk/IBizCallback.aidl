package com.quararex.youni.sdk;

interface IBizCallback {
    void onComplete(String json);
}
