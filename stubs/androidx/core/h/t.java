// Stand-in for AndroidX Core's ViewCompat, handing on to the framework.
package androidx.core.h;

import android.view.View;

public final class t {
    // Whether the view is attached to a window.
    public static boolean C(View view) {
        return view.isAttachedToWindow();
    }
}
