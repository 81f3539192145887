// Stand-in for AndroidX Fragment's FragmentTransaction: records adds and max states, then applies
// them at once.
package androidx.fragment.app;

import androidx.lifecycle.e.b;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class w {
    private final o manager;
    private final List<e> adds = new ArrayList<>();
    private final Map<e, b> maxStates = new LinkedHashMap<>();

    w(o manager) {
        this.manager = manager;
    }

    public w a(int containerId, e fragment, String tag, int op) {
        fragment.tag = tag;
        adds.add(fragment);
        return this;
    }

    public w a(e fragment, b state) {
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
        for (Map.Entry<e, b> entry : maxStates.entrySet()) {
            entry.getKey().maxState = entry.getValue();
        }
    }
}
