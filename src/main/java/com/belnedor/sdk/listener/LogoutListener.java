package com.belnedor.sdk.listener;

/** Held by GMcenter for the game; no SDK line calls it. */
public interface LogoutListener {
}
