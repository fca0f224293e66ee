package cn.uc.android.lib.valuebinding.binding;

/*
 * Stand-in for the valuebinding library's value binding (working replacement): what a ValueModel keeps
 * under a key; it hands each value of the key to its {@link ValueAdapter}.
 */

public class ValueBinding {

    /** Receives the values of a key (a view, a list adapter, a callback). */
    public interface ValueAdapter<T> {
        void setValue(T value);
    }

    private final ValueAdapter<Object> adapter;

    @SuppressWarnings("unchecked")
    public <T> ValueBinding(ValueAdapter<T> adapter) {
        this.adapter = (ValueAdapter<Object>) adapter;
    }

    public void setValue(Object value) {
        adapter.setValue(value);
    }
}
