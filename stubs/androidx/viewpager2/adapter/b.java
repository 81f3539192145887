// Stand-in for AndroidX ViewPager2's FragmentViewHolder: its container view and its item id.
package androidx.viewpager2.adapter;

import android.view.View;
import android.widget.FrameLayout;

public final class b {
    public final View a;
    public final long e;

    public b(FrameLayout container, long itemId) {
        a = container;
        e = itemId;
    }
}
