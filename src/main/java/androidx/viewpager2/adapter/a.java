package androidx.viewpager2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.c.d;
import androidx.fragment.app.n;
import androidx.fragment.app.o;
import androidx.fragment.app.w;
import androidx.lifecycle.e;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.a.f;

/**
 * Each page's fragment is keyed in e_3 by item id. A single helper a_2 keeps the current page's
 * fragment the only one raised to RESUMED.
 */
public abstract class a extends RecyclerView.a<b> implements c {
    o d;
    e c;
    d<androidx.fragment.app.e> e_3;
    a_2 f;

    public a(o fragmentManager, e lifecycle, f viewPager) {
        d = fragmentManager;
        c = lifecycle;
        e_3 = new d<>();
        f = new a_2();
        f.a = this;
        f.b_3 = viewPager;
    }

    // Places the holder's fragment once its container is attached.
    final void a(b holder) {
        c.a(new a$2(this, holder));
    }

    final class a_2 {
        a a;
        private f b_3;
        private long c = -1;

        // Resumes the fragment of the current page and keeps the others at STARTED.
        final void a() {
            if (a.d.d()) {
                return;
            }
            // Nothing happens while the scroll state is non-zero. A later call does the work once
            // it reads 0, so the primary page changes after scrolling settles.
            if (b_3.getScrollState() == 0) {
                boolean z = a.e_3.b() == 0;
                if (!(z || a.a() == 0)) {
                    int currentItem = b_3.getCurrentItem();
                    if (currentItem < a.a()) {
                        // The position is used directly as the key into e_3, so this path relies
                        // on item ids equal to positions.
                        long j = (long) currentItem;
                        // c holds the last item made primary, so repeated calls for the same page
                        // build no transaction.
                        if (j != c) {
                            androidx.fragment.app.e primary = null;
                            androidx.fragment.app.e current = a.e_3.a(j, null);
                            // c only advances once the current page's fragment passes s(). Until
                            // then, every call retries.
                            if (current != null && current.s()) {
                                c = j;
                                w transaction = a.d.a();
                                // Every other fragment passing s() is capped at STARTED. The
                                // primary one is collected here and set to RESUMED after the loop,
                                // so this transaction resumes at most one fragment.
                                for (int i = 0; i < a.e_3.b(); i++) {
                                    long itemId = a.e_3.b(i);
                                    androidx.fragment.app.e fragment = a.e_3.c(i);
                                    if (fragment.s()) {
                                        if (itemId != c) {
                                            transaction.a(fragment, e.b.STARTED);
                                        } else {
                                            primary = fragment;
                                        }
                                        boolean isPrimary = itemId == c;
                                        // H is only written on change, so w_2.g() runs at most
                                        // once per flip.
                                        if (fragment.H != isPrimary) {
                                            fragment.H = isPrimary;
                                            if (fragment.G && fragment.s() && !fragment.C) {
                                                fragment.w_2.g();
                                            }
                                        }
                                    }
                                }
                                if (primary != null) {
                                    transaction.a(primary, e.b.RESUMED);
                                }
                                if (!transaction.g()) {
                                    transaction.d();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Makes view the only child of frameLayout.
    static void a(View view, FrameLayout frameLayout) {
        // A container holds at most one page view. More children break that rule, so it throws
        // rather than guess which to keep.
        if (frameLayout.getChildCount() > 1) {
            throw new IllegalStateException("Design assumption violated.");
        } else if (view.getParent() != frameLayout) {
            if (frameLayout.getChildCount() > 0) {
                frameLayout.removeAllViews();
            }
            // A view may have only one parent, and addView throws if it still has one, so detach
            // it first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frameLayout.addView(view);
        }
    }

    /**
     * The callback must be registered before the fragment's view is created, or it never fires for
     * it. a$2 registers it before committing the add.
     */
    final void a(androidx.fragment.app.e fragment, FrameLayout container) {
        o fragmentManager = this.d;
        // Once the fragment's view is created, move it into the container and unregister this callback.
        o.b callback = new o.b() {
            @Override
            public final void a(o manager, androidx.fragment.app.e createdFragment, View view) {
                // The callback hears about every fragment of this manager, but only acts on the
                // one it watches.
                if (createdFragment == fragment) {
                    n dispatcher = manager.j;
                    // It unregisters itself under the list's lock, matching this exact instance,
                    // so it runs once and other callbacks stay.
                    synchronized (dispatcher.a) {
                        int size = dispatcher.a.size();
                        for (int i = 0; i < size; i++) {
                            if (dispatcher.a.get(i).a == this) {
                                dispatcher.a.remove(i);
                                break;
                            }
                        }
                    }
                    androidx.viewpager2.adapter.a.a(view, container);
                }
            }
        };
        fragmentManager.j.a.add(new n.a(callback));
    }
}
