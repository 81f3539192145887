// Stand-in for the store library's task: it has already ended, unsuccessful, with no result.
package com.google.android.play.core.f;

public final class e<T> {
    public e<T> a(a<T> listener) {
        listener.a(this);
        return this;
    }

    // Whether it succeeded.
    public boolean b() {
        return false;
    }

    public T c() {
        return null;
    }
}
