// Stand-in for the store's app update manager factory.
package com.google.android.play.core.c;

import android.content.Context;

public final class c {
    public static b a(Context context) {
        return new b();
    }
}
