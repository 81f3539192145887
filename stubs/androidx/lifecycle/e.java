// Stand-in for AndroidX Lifecycle's Lifecycle: keeps observers and tells each one, in order, every
// event of a move between states. An observer added late first hears the moves up to the current state.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class e {
    public enum a { ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY }

    public enum b { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }

    private static final a[] UP = { null, a.ON_CREATE, a.ON_START, a.ON_RESUME };
    private static final a[] DOWN = { null, null, a.ON_DESTROY, a.ON_STOP, a.ON_PAUSE };

    private final h owner;
    private final List<f> observers = new ArrayList<>();
    private b state = b.INITIALIZED;

    public e(h owner) {
        this.owner = owner;
    }

    public void a(f observer) {
        observers.add(observer);
        for (int s = b.INITIALIZED.ordinal(); s < state.ordinal() && observers.contains(observer); s++) {
            observer.a(owner, UP[s]);
        }
    }

    public void b(f observer) {
        observers.remove(observer);
    }

    // Moves to the given state one step at a time.
    public void a(b target) {
        while (state != target) {
            boolean up = state.compareTo(target) < 0;
            a event = up ? UP[state.ordinal()] : DOWN[state.ordinal()];
            state = up ? b.values()[state.ordinal() + 1] : state == b.CREATED ? b.DESTROYED : b.values()[state.ordinal() - 1];
            for (f observer : new ArrayList<>(observers)) {
                if (observers.contains(observer)) {
                    observer.a(owner, event);
                }
            }
        }
    }
}
