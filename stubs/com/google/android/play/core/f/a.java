// Stand-in for the store library's task listener.
package com.google.android.play.core.f;

public interface a<T> {
    void a(e<T> task);
}
