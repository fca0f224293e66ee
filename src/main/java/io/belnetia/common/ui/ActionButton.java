package io.belnetia.common.ui;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

/**
 * An icon button added to a toolbar, at its end side or else at its start side.
 */
public class ActionButton extends AppCompatImageButton {

    /**
     * Configures itself fully and adds itself to the toolbar, so callers need not keep the
     * reference. Each call adds one more button.
     */
    public ActionButton(Toolbar toolbar, int iconRes, boolean atEnd, OnClickListener listener) {
        super(toolbar.getContext());
        setImageResource(iconRes);
        TypedValue background = new TypedValue();
        // Resolves the theme's borderless touch feedback, so the icon shows a ripple without a
        // box.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, background, true);
        setBackgroundResource(background.resourceId);
        setOnClickListener(listener);
        // Wraps the icon's width and fills the toolbar's height. The gravity places it at the end
        // or start side, centred vertically.
        toolbar.addView(this, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, (atEnd ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL));
    }
}
