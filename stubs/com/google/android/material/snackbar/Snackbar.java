// Stand-in for Material's Snackbar: shows its text as a toast.
package com.google.android.material.snackbar;

import android.view.View;
import android.widget.Toast;

public final class Snackbar {
    private final View view;
    private final CharSequence text;
    private CharSequence actionLabel;

    private Snackbar(View view, CharSequence text) {
        this.view = view;
        this.text = text;
    }

    public static Snackbar a(View view, CharSequence text) {
        return new Snackbar(view, text);
    }

    // Sets the action's label.
    public Snackbar a(CharSequence label) {
        actionLabel = label;
        return this;
    }

    public void b() {
        Toast.makeText(view.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
