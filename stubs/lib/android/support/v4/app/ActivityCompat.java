package android.support.v4.app;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the Android support library's ActivityCompat (Google's repository is not served here):
 * checkSelfPermission asks the context whether this process holds the permission.
 */
public class ActivityCompat {

   public static int checkSelfPermission(Context context, String permission) {
      return context.checkPermission(permission, Process.myPid(), Process.myUid());
   }
}
