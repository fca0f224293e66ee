package cn.uc.android.lib.valuebinding.a;

/*
 * Stand-in for the valuebinding library's view binding helper (working replacement, named as the app
 * calls it): {@link #a(View)} gives the binding that shows values in a view, by the adapter of {@link f}.
 */

import android.view.View;

public final class g {

    private g() {
    }

    public static d a(View view) {
        return new d(f.a().adapterOf(view));
    }
}
