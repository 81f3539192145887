/*
 * Places a holder's page fragment into the holder's container on the next lifecycle event of the
 * owner it observes. Each instance acts once. Depending on s() and whether the fragment already
 * has a view, it moves the view into the container, waits for the view through scheduleViewAttach,
 * or adds the fragment and lets the enforcer set lifecycles.
 */
package androidx.viewpager2.adapter;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.h.t;
import androidx.fragment.app.w;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class PlaceFragmentObserver implements LifecycleEventObserver {
    final FragmentStateAdapter adapter;
    final b holder;

    PlaceFragmentObserver(FragmentStateAdapter adapter, b holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        // Returns before unregistering, so while d() is true this observer stays registered and
        // runs again on the next event.
        if (adapter.fragmentManager.d()) {
            return;
        }
        // Removed first, so any later attempt goes through a fresh instance.
        owner.getLifecycle().removeObserver(this);
        if (t.C((FrameLayout) holder.a)) {
            androidx.fragment.app.e fragment = adapter.fragments.get(holder.e, null);
            // A holder bound to an id must already have its fragment in fragments.
            if (fragment == null) {
                throw new IllegalStateException("Design assumption violated.");
            }
            FrameLayout container = (FrameLayout) holder.a;
            View view = fragment.K;
            // A fragment that fails s() yet already holds a view breaks the adapter's assumptions.
            if (!fragment.s() && view != null) {
                throw new IllegalStateException("Design assumption violated.");
            }
            if (fragment.s() && view == null) {
                // The view does not exist yet, so the callback moves it into the container once it
                // is created.
                adapter.scheduleViewAttach(fragment, container);
                return;
            }
            if (fragment.s() && view.getParent() != null) {
                if (view.getParent() != container) {
                    FragmentStateAdapter.addViewToContainer(view, container);
                }
                return;
            }
            if (fragment.s()) {
                FragmentStateAdapter.addViewToContainer(view, container);
                return;
            }
            // Reached only when s() is false and there is no view.
            if (!adapter.fragmentManager.d()) {
                adapter.scheduleViewAttach(fragment, container);
                w transaction = adapter.fragmentManager.a();
                // The tag is "f" plus the item id, so id 3 gives "f3".
                transaction.a(0, fragment, "f" + holder.e, 1);
                // Added at STARTED only. updateFragmentMaxLifecycle() then decides which page, if
                // any, is raised to RESUMED.
                transaction.a(fragment, Lifecycle.State.STARTED).d();
                adapter.fragmentMaxLifecycleEnforcer.updateFragmentMaxLifecycle();
                return;
            }
            // Deferred: a new observer on lifecycle retries later, unless
            // adapter.fragmentManager.s is set.
            if (!adapter.fragmentManager.s) {
                adapter.lifecycle.addObserver(new PlaceFragmentObserver(adapter, holder));
            }
        }
    }
}
