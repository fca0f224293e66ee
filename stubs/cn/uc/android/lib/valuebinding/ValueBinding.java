package cn.uc.android.lib.valuebinding;

/*
 * Stand-in for the valuebinding library's value binding (working replacement): what a ValueModel keeps
 * under a key; it hands each value of the key to its {@link Adapter}.
 */

public class ValueBinding {

    /** Receives the values of a key (a view, a list adapter, a callback). */
    public interface Adapter<T> {
        void setValue(T value);
    }

    private final Adapter<Object> adapter;

    @SuppressWarnings("unchecked")
    public <T> ValueBinding(Adapter<T> adapter) {
        this.adapter = (Adapter<Object>) adapter;
    }

    public void setValue(Object value) {
        adapter.setValue(value);
    }
}
