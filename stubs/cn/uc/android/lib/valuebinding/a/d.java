package cn.uc.android.lib.valuebinding.a;

/*
 * Stand-in for the valuebinding library's value binding (working replacement): what a ValueModel keeps
 * under a key; it hands each value of the key to its adapter. The class, its adapter {@link a_2} and the
 * adapter's {@link a_2#a} carry the names the app calls them by.
 */

public class d {

    /** Receives the values of a key (a view, a list adapter, a callback). */
    public interface a_2<T> {
        void a(T value);
    }

    private final a_2<Object> adapter;

    @SuppressWarnings("unchecked")
    public <T> d(a_2<T> adapter) {
        this.adapter = (a_2<Object>) adapter;
    }

    public void setValue(Object value) {
        adapter.a(value);
    }
}
