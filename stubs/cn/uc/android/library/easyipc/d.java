package cn.uc.android.library.easyipc;

/**
 * Stand-in for the easyipc library's event callback (named as the app calls it): receives the value of one named event.
 */
public interface d<T> {

    void onEvent(T value);
}
