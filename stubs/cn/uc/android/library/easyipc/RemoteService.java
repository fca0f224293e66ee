package cn.uc.android.library.easyipc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the easyipc library's RemoteService: a service whose interface a {@link ServiceClient}
 * calls. Everything runs in one process here: the running instance of each service class is kept, and
 * when none runs the client creates one directly (attached to the application context).
 */
public abstract class RemoteService extends Service {

    private static final Map<Class<?>, RemoteService> RUNNING = new HashMap<>();

    /** Returns the running instance of the service class, creating it when none runs. */
    static RemoteService obtain(Class<?> serviceClass, Context context) {
        synchronized (RUNNING) {
            RemoteService service = RUNNING.get(serviceClass);
            if (service == null) {
                try {
                    service = (RemoteService) serviceClass.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + serviceClass.getName(), e);
                }
                Context app = context.getApplicationContext();
                service.attachBaseContext(app != null ? app : context);
                service.onCreate();
            }
            return service;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (RUNNING) {
            if (!RUNNING.containsKey(getClass())) {
                RUNNING.put(getClass(), this);
            }
        }
        onServiceCreated();
    }

    /** Called once the service is created; subclasses set themselves up here. */
    protected void onServiceCreated() {
    }

    @Override
    public void onDestroy() {
        synchronized (RUNNING) {
            if (RUNNING.get(getClass()) == this) {
                RUNNING.remove(getClass());
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // clients call the running instance directly (one process): nothing to bind
        return null;
    }
}
