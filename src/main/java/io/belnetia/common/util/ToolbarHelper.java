/*
 * Inflates a menu resource into a toolbar and sets the click listener only when one is given; with
 * null, any listener already set stays.
 */
package io.belnetia.common.util;

import androidx.appcompat.widget.Toolbar;

public class ToolbarHelper {
    public static void setupToolbar(Toolbar toolbar, int menuRes, Toolbar.OnMenuItemClickListener onMenuItemClickListener) {
        toolbar.inflateMenu(menuRes);
        if (onMenuItemClickListener != null)
            toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
    }
}
