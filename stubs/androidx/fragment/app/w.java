// Stand-in for AndroidX Fragment's FragmentTransaction: records adds and max states, then applies
// them at once.
package androidx.fragment.app;

import androidx.lifecycle.Lifecycle.State;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class w {
    private final o manager;
    private final List<e> adds = new ArrayList<>();
    private final Map<e, State> maxStates = new LinkedHashMap<>();

    w(o manager) {
        this.manager = manager;
    }

    /**
     * Unlike AndroidX, this stub ignores the container id and op; the fragment is only tagged and
     * queued, never placed in a container.
     */
    public w a(int containerId, e fragment, String tag, int op) {
        fragment.tag = tag;
        adds.add(fragment);
        return this;
    }

    public w a(e fragment, State state) {
        maxStates.put(fragment, state);
        return this;
    }

    // Whether it holds nothing.
    public boolean g() {
        return adds.isEmpty() && maxStates.isEmpty();
    }

    public void d() {
        for (e fragment : adds) {
            fragment.added = true;
            fragment.w_2 = manager.host;
            fragment.K = fragment.a(manager.host.activity);
            for (n.a entry : new ArrayList<>(manager.j.a)) {
                entry.a.a(manager, fragment, fragment.K);
            }
        }
        for (Map.Entry<e, State> entry : maxStates.entrySet()) {
            entry.getKey().maxState = entry.getValue();
        }
    }
}
