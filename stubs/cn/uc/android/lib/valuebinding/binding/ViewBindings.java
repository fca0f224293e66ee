package cn.uc.android.lib.valuebinding.binding;

/*
 * Stand-in for the valuebinding library's view binding helper (working replacement): {@link #of(View)}
 * gives the binding that shows values in a view, by the adapter of {@link ViewAdapters}.
 */

import android.view.View;

public final class ViewBindings {

    private ViewBindings() {
    }

    public static ValueBinding of(View view) {
        return new ValueBinding(ViewAdapters.getInstance().adapterOf(view));
    }
}
