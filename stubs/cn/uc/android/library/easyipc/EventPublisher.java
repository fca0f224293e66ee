package cn.uc.android.library.easyipc;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * Stand-in for the easyipc library's event publisher: a service publishes named events; listeners see
 * every event at once on the publishing thread, subscribers of one name get it on the main thread.
 * {@link #getInstance()} gives the instance, {@link #addListener(Listener)} adds a listener.
 */
public final class EventPublisher {

    /** Sees every published event. */
    public interface Listener {
        void onEvent(String name, Object value);
    }

    private static final EventPublisher INSTANCE = new EventPublisher();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<Subscription<?>> subscriptions = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventPublisher() {
    }

    public static EventPublisher getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void publish(String name, Object value) {
        for (Listener listener : listeners) {
            listener.onEvent(name, value);
        }
        for (Subscription<?> subscription : subscriptions) {
            if (subscription.name.equals(name)) {
                mainHandler.post(() -> subscription.deliver(value));
            }
        }
    }

    <T> Disposable subscribe(String name, EventCallback<T> callback) {
        Subscription<T> subscription = new Subscription<>(name, callback);
        subscriptions.add(subscription);
        subscription.disposable = Disposables.fromRunnable(() -> subscriptions.remove(subscription));
        return subscription.disposable;
    }

    private static final class Subscription<T> {
        final String name;
        final EventCallback<T> callback;
        Disposable disposable;

        Subscription(String name, EventCallback<T> callback) {
            this.name = name;
            this.callback = callback;
        }

        @SuppressWarnings("unchecked")
        void deliver(Object value) {
            if (!disposable.isDisposed()) {
                callback.onEvent((T) value);
            }
        }
    }
}
