package androidx.viewpager2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.LongSparseArray;
import androidx.fragment.app.n;
import androidx.fragment.app.o;
import androidx.fragment.app.w;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.a.f;

/**
 * Each page's fragment is keyed in fragments by item id. A single FragmentMaxLifecycleEnforcer
 * keeps the current page's fragment the only one raised to RESUMED.
 */
public abstract class FragmentStateAdapter extends RecyclerView.a<b> implements c {
    o fragmentManager;
    Lifecycle lifecycle;
    LongSparseArray<androidx.fragment.app.e> fragments;
    FragmentMaxLifecycleEnforcer fragmentMaxLifecycleEnforcer;

    public FragmentStateAdapter(o fragmentManager, Lifecycle lifecycle, f viewPager) {
        this.fragmentManager = fragmentManager;
        this.lifecycle = lifecycle;
        fragments = new LongSparseArray<>();
        fragmentMaxLifecycleEnforcer = new FragmentMaxLifecycleEnforcer();
        fragmentMaxLifecycleEnforcer.adapter = this;
        fragmentMaxLifecycleEnforcer.viewPager = viewPager;
    }

    // Places the holder's fragment once its container is attached.
    final void placeFragmentInViewHolder(b holder) {
        lifecycle.addObserver(new PlaceFragmentObserver(this, holder));
    }

    final class FragmentMaxLifecycleEnforcer {
        FragmentStateAdapter adapter;
        private f viewPager;
        private long primaryItemId = -1;

        // Resumes the fragment of the current page and keeps the others at STARTED.
        final void updateFragmentMaxLifecycle() {
            if (adapter.fragmentManager.d()) {
                return;
            }
            // Nothing happens while the scroll state is non-zero. A later call does the work once
            // it reads 0, so the primary page changes after scrolling settles.
            if (viewPager.getScrollState() == 0) {
                if (!(adapter.fragments.size() == 0 || adapter.a() == 0)) {
                    int currentItem = viewPager.getCurrentItem();
                    if (currentItem < adapter.a()) {
                        // The position is used directly as the key into fragments, so this path
                        // relies on item ids equal to positions.
                        // primaryItemId holds the last item made primary, so repeated calls for
                        // the same page build no transaction.
                        if (currentItem != primaryItemId) {
                            androidx.fragment.app.e primary = null;
                            androidx.fragment.app.e current = adapter.fragments.get(currentItem, null);
                            // primaryItemId only advances once the current page's fragment
                            // passes s(). Until then, every call retries.
                            if (current != null && current.s()) {
                                primaryItemId = currentItem;
                                w transaction = adapter.fragmentManager.a();
                                // Every other fragment passing s() is capped at STARTED. The
                                // primary one is collected here and set to RESUMED after the loop,
                                // so this transaction resumes at most one fragment.
                                for (int i = 0; i < adapter.fragments.size(); i++) {
                                    long itemId = adapter.fragments.keyAt(i);
                                    androidx.fragment.app.e fragment = adapter.fragments.valueAt(i);
                                    if (fragment.s()) {
                                        if (itemId != primaryItemId) {
                                            transaction.a(fragment, Lifecycle.State.STARTED);
                                        } else {
                                            primary = fragment;
                                        }
                                        boolean isPrimary = itemId == primaryItemId;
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
                                    transaction.a(primary, Lifecycle.State.RESUMED);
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
    static void addViewToContainer(View view, FrameLayout frameLayout) {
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
     * it. PlaceFragmentObserver registers it before committing the add.
     */
    final void scheduleViewAttach(androidx.fragment.app.e fragment, FrameLayout container) {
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
                    addViewToContainer(view, container);
                }
            }
        };
        fragmentManager.j.a.add(new n.a(callback));
    }
}
