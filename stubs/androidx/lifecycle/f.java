// Stand-in for AndroidX Lifecycle's LifecycleEventObserver.
package androidx.lifecycle;

public interface f {
    void a(h owner, e.a event);
}
