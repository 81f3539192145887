// Stand-in for the store's app update manager. No store is here: every task ends unsuccessful.
package com.google.android.play.core.c;

import android.app.Activity;

import com.google.android.play.core.f.e;

public final class b {
    // A task for the update info.
    public e<a> a() {
        return new e<>();
    }

    // A task for the update flow.
    public e<Void> a(Activity activity, a info) {
        return new e<>();
    }
}
