package androidx.viewpager2.adapter;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.h.t;
import androidx.fragment.app.w;
import androidx.lifecycle.e;
import androidx.lifecycle.f;
import androidx.lifecycle.h;

class a$2 implements f {
    final a val$b;
    final b val$a;

    a$2(a aVar, b bVar) {
        this.val$b = aVar;
        this.val$a = bVar;
    }

    @Override
    public final void a(h owner, e.a event) {
        if (this.val$b.d.d()) {
            return;
        }
        // Removed first so each registration runs at most once. If the work still cannot be done,
        // a fresh observer is added at the end.
        owner.a().b(this);
        if (t.C((FrameLayout) this.val$a.a)) {
            a adapter = this.val$b;
            b holder = this.val$a;
            androidx.fragment.app.e fragment = adapter.e_3.a(holder.e, null);
            // A holder bound to an id must already have its fragment in e_3.
            if (fragment == null) {
                throw new IllegalStateException("Design assumption violated.");
            }
            FrameLayout container = (FrameLayout) holder.a;
            View view = fragment.K;
            // A fragment with a view must pass s(). Any other combination is inconsistent.
            if (!fragment.s() && view != null) {
                throw new IllegalStateException("Design assumption violated.");
            }
            if (fragment.s() && view == null) {
                adapter.a(fragment, container);
                return;
            }
            if (fragment.s() && view.getParent() != null) {
                if (view.getParent() != container) {
                    a.a(view, container);
                }
                return;
            }
            if (fragment.s()) {
                a.a(view, container);
                return;
            }
            // The callback is registered before the add is committed, so the new view is placed
            // into container as soon as it exists.
            if (!adapter.d.d()) {
                adapter.a(fragment, container);
                w transaction = adapter.d.a();
                // Tag is "f" plus the item id, e.g. id 3 gives "f3".
                transaction.a(0, fragment, "f" + holder.e, 1);
                // Added at STARTED only. f.a() then decides which page, if any, is raised to
                // RESUMED.
                transaction.a(fragment, e.b.STARTED).d();
                adapter.f.a();
                return;
            }
            // Deferred: a new observer on c retries later, unless adapter.d.s is set.
            if (!adapter.d.s) {
                adapter.c.a(new a$2(adapter, holder));
            }
        }
    }
}
