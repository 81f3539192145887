// Stand-in for AndroidX Core's ContextCompat, handing on to the framework.
package androidx.core.a;

import android.content.Context;
import android.os.Process;

public final class a_2 {
    // The app's external files folders; index 1 is an SD card when there is one.
    public static java.io.File[] a(Context context) {
        return context.getExternalFilesDirs(null);
    }

    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int c(Context context, int id) {
        return context.getColor(id);
    }
}
