package cn.uc.android.lib.easyfragment;

/*
 * Stand-in for the easyfragment library's fragment lifecycle listener (working replacement): BaseFragment
 * calls these from the fragment's own lifecycle callbacks.
 */

public interface FragmentLifecycleListener {
    void onAttach();

    void onCreate();

    void onCreateView();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroyView();

    void onDestroy();

    void onDetach();
}
