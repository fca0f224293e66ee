package cn.uc.android.lib.easyfragment;

/*
 * Stand-in for the easyfragment library's lifecycle listener (working replacement): a
 * FragmentLifecycleListener whose callbacks do nothing, so users override only the ones they need.
 */

public class LifecycleListener implements FragmentLifecycleListener {
    @Override
    public void onAttach() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onCreateView() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onDetach() {
    }
}
