// Stand-in for the store's app update info (the store service is not here).
package com.google.android.play.core.c;

public final class a {
}
