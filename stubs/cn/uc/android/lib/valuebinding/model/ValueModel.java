package cn.uc.android.lib.valuebinding.model;

/*
 * Stand-in for the valuebinding library's value model (working replacement): an androidx ViewModel with
 * keyed values; each value goes, on the main thread, to the bindings of its key. A binding added later
 * gets the key's last value (list events are not replayed). {@link #bind(String, ValueBinding)} binds,
 * {@link #unbindAll()} drops the bindings and {@link #release()} releases the model.
 */

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModel;

import cn.uc.android.lib.valuebinding.binding.ValueBinding;
import cn.uc.android.lib.valuebinding.event.ListEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValueModel extends ViewModel {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, List<ValueBinding>> bindings = new HashMap<>();

    public void setValue(String key, Object value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> setValue(key, value));
            return;
        }
        if (!(value instanceof ListEvent)) {
            values.put(key, value);
        }
        List<ValueBinding> list = bindings.get(key);
        if (list != null) {
            for (ValueBinding binding : new ArrayList<>(list)) {
                binding.setValue(value);
            }
        }
    }

    public void bind(String key, ValueBinding binding) {
        List<ValueBinding> list = bindings.get(key);
        if (list == null) {
            list = new ArrayList<>();
            bindings.put(key, list);
        }
        list.add(binding);
        if (values.containsKey(key)) {
            binding.setValue(values.get(key));
        }
    }

    /** Drops every binding (their views are gone); the values stay. */
    public void unbindAll() {
        bindings.clear();
    }

    /** Clears a model that no ViewModelStore owns. */
    public void release() {
        onCleared();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        bindings.clear();
        values.clear();
    }
}
