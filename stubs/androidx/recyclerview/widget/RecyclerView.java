// Stand-in for AndroidX RecyclerView: only its adapter base.
package androidx.recyclerview.widget;

public class RecyclerView {
    public abstract static class a<VH> {
        // The item count.
        public abstract int a();
    }
}
