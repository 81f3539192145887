// Stand-in for AndroidX Fragment's lifecycle callbacks dispatcher: the registered callbacks.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public final class n {
    public final List<a> a = new ArrayList<>();

    public static final class a {
        public final o.b a;

        public a(o.b callback) {
            this.a = callback;
        }
    }
}
