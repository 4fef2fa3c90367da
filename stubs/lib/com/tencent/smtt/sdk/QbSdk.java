package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for the Tencent X5 web engine's set-up entry (a renderer, not rebuilt): the pages are shown
 * by the system web engine, which needs no set-up, so the callback hears at once that the core is ready
 * and that the views run on the system core (not X5).
 */
public class QbSdk {

   public interface PreInitCallback {
      void onCoreInitFinished();

      void onViewInitFinished(boolean isX5Core);
   }

   public static void initX5Environment(Context context, PreInitCallback callback) {
      callback.onCoreInitFinished();
      callback.onViewInitFinished(false);
   }
}
