package cn.uc.android.lib.easyfragment;

/*
 * Stand-in for the easyfragment library's base fragment (working replacement, written from the app's
 * calls): view from {@link FragmentLayout}/{@link FragmentContentLayout}, fields bound by
 * {@link BindView}, the hooks the pages override, lifecycle listeners, disposables by key, and showing
 * or closing itself on the activity's {@link FragmentStack}.
 */

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import cn.uc.android.lib.easyfragment.annotation.BindView;
import cn.uc.android.lib.easyfragment.annotation.FragmentContentLayout;
import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {

    /** Disposes what {@link #putDisposable} was given. */
    public interface Disposer<T> {
        void dispose(T disposable);
    }

    private final List<FragmentLifecycleListener> lifecycleListeners = new ArrayList<>();
    private final List<Runnable> disposables = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean inViewPager;
    private boolean shownInStack;
    private boolean enterAnimationPending;

    // ---- the stack

    public void show(FragmentStack stack, boolean animate) {
        stack.show(this, animate);
    }

    public void show(EasyFragmentActivity activity, boolean animate) {
        show(activity.getFragmentStack(), animate);
    }

    public void close(boolean animate) {
        FragmentStack stack = getFragmentStack();
        if (stack != null) {
            stack.close(this, animate);
        }
    }

    public FragmentStack getFragmentStack() {
        Activity activity = getActivity();
        return activity instanceof EasyFragmentActivity
                ? ((EasyFragmentActivity) activity).getFragmentStack() : null;
    }

    public Context getHostContext() {
        return getActivity();
    }

    void setShownInStack(boolean animateEnter) {
        shownInStack = true;
        enterAnimationPending = animateEnter;
    }

    // ---- hooks for the pages

    /** Called once the view is created and its fields are bound. */
    public void onViewCreated() {
    }

    /** @return true when the fragment handled the Back key. */
    public boolean onBackPressed() {
        return false;
    }

    /** @return false to leave the stack when another fragment is shown over this one. */
    public boolean shouldAddToBackStack() {
        return true;
    }

    /** @return true when the fragment plays its own enter animation and reports it to the listener. */
    public boolean onEnterAnimation(View root, View hostView, Animation.AnimationListener listener) {
        return false;
    }

    /** @return true when the fragment plays its own exit animation and reports its end to the listener. */
    public boolean onExitAnimation(View root, View hostView, Animation.AnimationListener listener) {
        return false;
    }

    public boolean isTabSwipeEnabled() {
        return true;
    }

    /** The page became started (its own lifecycle, or its pager's for a page in a ViewPager). */
    public void onPageStart() {
    }

    /** The page became resumed. */
    public void onPageResume() {
    }

    /** The page became paused. */
    public void onPagePause() {
    }

    /** The page became stopped. */
    public void onPageStop() {
    }

    /** Another fragment was shown over this one, or this one is closing. */
    public void onPageLeave() {
    }

    public void setInViewPager(boolean inViewPager) {
        this.inViewPager = inViewPager;
    }

    public void dispatchStart() {
        onPageStart();
    }

    public void dispatchResume() {
        onPageResume();
    }

    public void dispatchPause() {
        onPagePause();
    }

    public void dispatchStop() {
        onPageStop();
    }

    // ---- helpers

    public View findView(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    public void runOnUi(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }

    /** Runs the action on the main thread after the delay, unless the fragment is destroyed first. */
    public void postDelayed(Runnable action, long delayMillis) {
        handler.postDelayed(action, delayMillis);
    }

    /** Keeps the disposable (the key names the caller's group) until the fragment is destroyed, then disposes it. */
    public <T> void putDisposable(int key, T disposable, Disposer<T> disposer) {
        disposables.add(() -> disposer.dispose(disposable));
    }

    public void addLifecycleListener(FragmentLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    // ---- Fragment lifecycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        for (FragmentLifecycleListener listener : listeners()) {
            listener.onAttach();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (FragmentLifecycleListener listener : listeners()) {
            listener.onCreate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentLayout layout = getClass().getAnnotation(FragmentLayout.class);
        if (layout == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View root = inflater.inflate(layout.layout(), container, false);
        FragmentContentLayout content = getClass().getAnnotation(FragmentContentLayout.class);
        if (content != null) {
            inflater.inflate(content.layout(), root.findViewById(content.container()), true);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        if (shownInStack) {
            // keeps touches from reaching the fragment below
            view.setClickable(true);
        }
        for (FragmentLifecycleListener listener : listeners()) {
            listener.onCreateView();
        }
        onViewCreated();
        FragmentStack stack = getFragmentStack();
        if (enterAnimationPending && stack != null) {
            enterAnimationPending = false;
            stack.runEnterAnimation(this, view);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (FragmentLifecycleListener listener : listeners()) {
            listener.onStart();
        }
        if (!inViewPager) {
            dispatchStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (FragmentLifecycleListener listener : listeners()) {
            listener.onResume();
        }
        if (!inViewPager) {
            dispatchResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (FragmentLifecycleListener listener : listeners()) {
            listener.onPause();
        }
        if (!inViewPager) {
            dispatchPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (FragmentLifecycleListener listener : listeners()) {
            listener.onStop();
        }
        if (!inViewPager) {
            dispatchStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (FragmentLifecycleListener listener : listeners()) {
            listener.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (FragmentLifecycleListener listener : listeners()) {
            listener.onDestroy();
        }
        handler.removeCallbacksAndMessages(null);
        for (Runnable dispose : disposables) {
            dispose.run();
        }
        disposables.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        for (FragmentLifecycleListener listener : listeners()) {
            listener.onDetach();
        }
    }

    private List<FragmentLifecycleListener> listeners() {
        return new ArrayList<>(lifecycleListeners);
    }

    private void bindViews(View root) {
        for (Class<?> type = getClass(); type != BaseFragment.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                BindView bindView = field.getAnnotation(BindView.class);
                if (bindView != null) {
                    try {
                        field.setAccessible(true);
                        field.set(this, root.findViewById(bindView.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
