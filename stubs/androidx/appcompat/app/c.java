// Stand-in for AndroidX AppCompat's activity base (the code calls members the served AAR names
// otherwise): a plain framework Activity.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class c extends Activity {
    // The delegate; here the activity itself.
    public c h() {
        return this;
    }

    // Makes the toolbar the action bar.
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
