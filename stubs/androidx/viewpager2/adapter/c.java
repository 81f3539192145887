// Stand-in for AndroidX ViewPager2's marker interface for stateful adapters.
package androidx.viewpager2.adapter;

public interface c {
}
