package cn.uc.android.lib.valuebinding.binding;

/*
 * Stand-in for the valuebinding library's view adapters (working replacement): binds a value to a view
 * (text of a TextView, state of a CompoundButton, image of an ImageView), with a registry where the app
 * puts its own adapter for a view class (an image loader for ImageView): {@link #getInstance()} gives
 * it, {@link #register(Class, Factory)} registers a factory; {@link ViewBindings#of(View)} gives a view's
 * binding.
 */

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ViewAdapters {

    /** Makes the adapter that shows values in a view. */
    public interface Factory<V extends View, T> {
        ValueBinding.ValueAdapter<T> create(V view);
    }

    private static final ViewAdapters INSTANCE = new ViewAdapters();

    private final Map<Class<?>, Factory<View, ?>> factories = new HashMap<>();

    public static ViewAdapters getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> void register(Class<V> viewClass, Factory<V, ?> factory) {
        factories.put(viewClass, (Factory<View, ?>) factory);
    }

    /** The adapter that shows values in the view: the one registered for its class or a built-in one. */
    ValueBinding.ValueAdapter<?> adapterOf(View view) {
        for (Class<?> type = view.getClass(); type != View.class; type = type.getSuperclass()) {
            Factory<View, ?> factory = factories.get(type);
            if (factory != null) {
                return factory.create(view);
            }
        }
        if (view instanceof CompoundButton) {
            return value -> ((CompoundButton) view).setChecked(Boolean.TRUE.equals(value));
        }
        if (view instanceof TextView) {
            return value -> ((TextView) view).setText(value == null ? null : String.valueOf(value));
        }
        if (view instanceof ImageView) {
            return value -> setImage((ImageView) view, value);
        }
        throw new IllegalArgumentException("No value adapter for " + view.getClass().getName());
    }

    private static void setImage(ImageView view, Object value) {
        if (value instanceof Bitmap) {
            view.setImageBitmap((Bitmap) value);
        } else if (value instanceof Drawable) {
            view.setImageDrawable((Drawable) value);
        } else if (value == null) {
            view.setImageDrawable(null);
        }
    }
}
