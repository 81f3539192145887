// Stand-in for AndroidX Fragment's FragmentManager, for one activity.
package androidx.fragment.app;

import android.app.Activity;
import android.view.View;

public class o {
    public final n j = new n();
    // Whether it is destroyed.
    public boolean s;
    public boolean stateSaved;
    final j host;

    public o(Activity activity) {
        host = new j(activity);
    }

    // Whether its state is saved.
    public boolean d() {
        return stateSaved;
    }

    public w a() {
        return new w(this);
    }

    public abstract static class b {
        // The fragment's view was created.
        public abstract void a(o manager, e fragment, View view);
    }
}
