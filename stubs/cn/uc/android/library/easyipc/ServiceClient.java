package cn.uc.android.library.easyipc;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import io.reactivex.disposables.Disposable;

/**
 * Stand-in for the easyipc library's service client: gives a proxy of a {@link RemoteService}'s
 * interface and subscriptions to the events it publishes. In one process here, the proxy calls the
 * running service instance (created on first use, or at once when autoStart is set).
 * {@link #getService(Class)} gives the proxy, {@link #subscribe(String, EventCallback)} subscribes.
 */
public class ServiceClient {

    private final Context context;
    private final Class<?> serviceClass;

    public ServiceClient(Context context, Class<?> serviceClass) {
        this(context, serviceClass, false);
    }

    public ServiceClient(Context context, Class<?> serviceClass, boolean autoStart) {
        this.context = context;
        this.serviceClass = serviceClass;
        if (autoStart) {
            RemoteService.obtain(serviceClass, context);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, method, args) -> invoke(api, proxy, method, args));
    }

    private Object invoke(Class<?> api, Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return api.getName() + " -> " + serviceClass.getName();
            }
        }
        Object service = RemoteService.obtain(serviceClass, context);
        Method target = api.isInstance(service) ? method
                : service.getClass().getMethod(method.getName(), method.getParameterTypes());
        try {
            return target.invoke(service, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Subscribes to the events published under the name; the callback runs on the main thread. */
    public <T> Disposable subscribe(String eventName, EventCallback<T> callback) {
        return EventPublisher.getInstance().subscribe(eventName, callback);
    }
}
