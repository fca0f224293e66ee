package cn.uc.android.library.easyipc;

/**
 * Stand-in for the easyipc library's event callback: receives the value of one named event.
 */
public interface EventCallback<T> {

    void onEvent(T value);
}
