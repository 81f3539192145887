// Stand-in for AndroidX Core's ActivityCompat, handing on to the framework.
package androidx.core.app;

import android.app.Activity;

public final class a {
    public static void a(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 0);
    }
}
