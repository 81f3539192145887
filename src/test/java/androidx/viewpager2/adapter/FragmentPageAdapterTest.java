/*
 * Robolectric tests drive FragmentStateAdapter with a real manager, a pager whose current item and
 * scroll state the tests set, and a LifecycleRegistry owned by the test class itself. They check
 * that only the current page ends at RESUMED and that the view-created callback places the view
 * and removes only itself. They also check that placement waits until the manager's state is no
 * longer saved, and addViewToContainer's one-child rule.
 */
package androidx.viewpager2.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.n;
import androidx.fragment.app.o;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.viewpager2.a.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith (RobolectricTestRunner.class)
public class FragmentPageAdapterTest implements LifecycleOwner
{
    /** Three pages, one fragment each, keyed by position. */
    static final class Pages extends FragmentStateAdapter
    {
        Pages (o manager, Lifecycle lifecycle, f pager)
        {
            super (manager, lifecycle, pager);
        }

        @Override
        public int a ()
        {
            // updateFragmentMaxLifecycle compares the current item against this count, so items 0
            // to 2 are in range.
            return 3;
        }
    }

    // The test is its own LifecycleOwner, so moving this registry's state fires the
    // PlaceFragmentObserver instances the adapter registers on it.
    private final LifecycleRegistry lifecycle = new LifecycleRegistry (this);
    private final Activity activity = Robolectric.setupActivity (Activity.class);
    private final o manager = new o (activity);
    private final f pager = new f ();
    private final Pages adapter = new Pages (manager, lifecycle, pager);

    @Override
    public Lifecycle getLifecycle ()
    {
        return lifecycle;
    }

    // Each object is added with a committed transaction tagged f0 to f2 and stored in fragments
    // under its position, because the enforcer uses the current item directly as the key.
    private androidx.fragment.app.e[] addPages ()
    {
        androidx.fragment.app.e[] pages = new androidx.fragment.app.e[3];
        for (int i = 0; i < 3; i++)
        {
            pages[i] = new androidx.fragment.app.e ();
            // G is part of the enforcer's condition for calling w_2.g() when H flips.
            pages[i].G = true;
            manager.a ().a (0, pages[i], "f" + i, 1).d ();
            adapter.fragments.put (i, pages[i]);
        }
        return pages;
    }

    @Test
    public void onlyTheCurrentPageIsResumedAndShowsItsMenu ()
    {
        androidx.fragment.app.e[] pages = addPages ();
        pager.setCurrentItem (1);
        // A non-zero scroll state makes the call return before any transaction, so maxState stays
        // null.
        pager.setScrollState (1);
        adapter.fragmentMaxLifecycleEnforcer.updateFragmentMaxLifecycle ();
        assertNull (pages[1].maxState);

        // Once the scroll state reads 0, item 1 becomes primary: 0 and 2 are capped at STARTED, 1
        // is RESUMED, and H is true only on page 1.
        pager.setScrollState (0);
        adapter.fragmentMaxLifecycleEnforcer.updateFragmentMaxLifecycle ();
        assertEquals (Lifecycle.State.STARTED, pages[0].maxState);
        assertEquals (Lifecycle.State.RESUMED, pages[1].maxState);
        assertEquals (Lifecycle.State.STARTED, pages[2].maxState);
        assertFalse (pages[0].H);
        assertTrue (pages[1].H);
        assertFalse (pages[2].H);

        // With stateSaved set, the enforcer builds nothing, so moving to item 2 leaves page 1
        // resumed.
        manager.stateSaved = true;
        pager.setCurrentItem (2);
        adapter.fragmentMaxLifecycleEnforcer.updateFragmentMaxLifecycle ();
        assertEquals (Lifecycle.State.RESUMED, pages[1].maxState);
    }

    @Test
    public void pageZeroIsResumedOnTheFirstCall ()
    {
        androidx.fragment.app.e[] pages = addPages ();
        // primaryItemId starts at -1 and the pager starts at item 0, so the first settled call
        // already differs and resumes page 0.
        adapter.fragmentMaxLifecycleEnforcer.updateFragmentMaxLifecycle ();
        assertEquals (Lifecycle.State.RESUMED, pages[0].maxState);
    }

    @Test
    public void aCreatedViewMovesIntoItsContainerAndTheCallbackRemovesItself ()
    {
        // An unrelated callback registered first, which must be the only one left once the watched
        // callback removes itself.
        o.b other = new o.b ()
        {
            @Override
            public void a (o manager, androidx.fragment.app.e fragment, View view)
            {
            }
        };
        manager.j.a.add (new n.a (other));
        FrameLayout container = new FrameLayout (activity);
        androidx.fragment.app.e fragment = new androidx.fragment.app.e ();
        // Registered before the add is committed, as scheduleViewAttach requires, so the view
        // created by the commit is moved into container.
        adapter.scheduleViewAttach (fragment, container);
        manager.a ().a (0, fragment, "f0", 1).d ();
        assertSame (fragment.K, container.getChildAt (0));
        assertEquals (1, manager.j.a.size ());
        assertSame (other, manager.j.a.get (0).a);
    }

    @Test
    public void anAttachedHolderGetsItsFragmentAddedAndPlacedOnceTheStateIsNotSaved ()
    {
        FrameLayout container = new FrameLayout (activity);
        // setContentView and idling the main looper put the container into the activity's view
        // tree before the observer inspects it.
        activity.setContentView (container);
        shadowOf (Looper.getMainLooper ()).idle ();
        androidx.fragment.app.e fragment = new androidx.fragment.app.e ();
        adapter.fragments.put (7, fragment);

        // While stateSaved is set, the observer returns before removing itself, so it stays
        // registered and the CREATED event adds nothing.
        manager.stateSaved = true;
        adapter.placeFragmentInViewHolder (new b (container, 7));
        lifecycle.setCurrentState (Lifecycle.State.CREATED);
        assertFalse (fragment.s ());

        // Clearing the flag lets the STARTED event run that same observer, which adds the object
        // tagged f7 at STARTED, and the scheduled callback places its view in container.
        manager.stateSaved = false;
        lifecycle.setCurrentState (Lifecycle.State.STARTED);
        assertTrue (fragment.s ());
        assertEquals ("f7", fragment.tag);
        assertEquals (Lifecycle.State.STARTED, fragment.maxState);
        assertSame (fragment.K, container.getChildAt (0));
    }

    @Test
    public void aContainerHoldsOnePageView ()
    {
        FrameLayout container = new FrameLayout (activity);
        FrameLayout elsewhere = new FrameLayout (activity);
        View page = new View (activity);
        // container already has a child and page sits in elsewhere, so the call clears container,
        // detaches page and adds it.
        container.addView (new View (activity));
        elsewhere.addView (page);
        FragmentStateAdapter.addViewToContainer (page, container);
        assertEquals (1, container.getChildCount ());
        assertSame (page, container.getChildAt (0));
        assertEquals (0, elsewhere.getChildCount ());

        // Two children break the one-view rule, so the call must throw IllegalStateException.
        container.addView (new View (activity));
        try
        {
            FragmentStateAdapter.addViewToContainer (page, container);
            fail ();
        }
        catch (IllegalStateException expected)
        {
        }
    }
}
