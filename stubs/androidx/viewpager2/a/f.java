// Stand-in for AndroidX ViewPager2: the current page and the scroll state a swipe leaves.
package androidx.viewpager2.a;

public class f {
    private int currentItem;
    private int scrollState;

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
    }

    public int getScrollState() {
        return scrollState;
    }

    // 0 idle, 1 dragging, 2 settling.
    public void setScrollState(int state) {
        scrollState = state;
    }
}
