// Stand-in for AndroidX Collection's LongSparseArray: values by long key, in key order.
package androidx.c;

import java.util.ArrayList;
import java.util.TreeMap;

public class d<E> {
    private final TreeMap<Long, E> map = new TreeMap<>();

    public E a(long key, E valueIfAbsent) {
        E value = map.get(key);
        return value == null ? valueIfAbsent : value;
    }

    public void b(long key, E value) {
        map.put(key, value);
    }

    public int b() {
        return map.size();
    }

    public long b(int index) {
        return new ArrayList<>(map.keySet()).get(index);
    }

    public E c(int index) {
        return new ArrayList<>(map.values()).get(index);
    }
}
