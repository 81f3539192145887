// Stand-in for AndroidX Fragment's Fragment, with the fields the page adapter reads.
package androidx.fragment.app;

import android.content.Context;
import android.view.View;

public class e {
    public View K;
    // Menu visible, has a menu, hidden.
    public boolean H = true;
    public boolean G;
    public boolean C;
    public j w_2;
    public String tag;
    public androidx.lifecycle.Lifecycle.State maxState;
    boolean added;

    // Whether it is added to its manager.
    public final boolean s() {
        return added;
    }

    // Makes the fragment's view when it is added.
    protected View a(Context context) {
        return new View(context);
    }
}
