// Stand-in for AndroidX Fragment's host: the activity that shows the fragments.
package androidx.fragment.app;

import android.app.Activity;

public class j {
    final Activity activity;

    j(Activity activity) {
        this.activity = activity;
    }

    // Redraws the options menu.
    public void g() {
        activity.invalidateOptionsMenu();
    }
}
