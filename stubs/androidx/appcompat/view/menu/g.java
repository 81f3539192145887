// Stand-in for AndroidX AppCompat's menu class; the framework's menus are never of this type.
package androidx.appcompat.view.menu;

public class g {
    public boolean i;
}
