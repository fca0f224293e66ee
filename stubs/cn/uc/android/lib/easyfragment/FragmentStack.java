package cn.uc.android.lib.easyfragment;

/*
 * Stand-in for the easyfragment library's fragment stack (working replacement): shows BaseFragments one
 * over another in a container of the activity (FragmentManager transactions), closes them, answers the
 * Back key, and plays the fragments' enter and exit animations.
 */

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentStack {

    private final EasyFragmentActivity activity;
    private final int containerId;
    private final List<BaseFragment> fragments = new ArrayList<>();
    private boolean animationEnabled;
    private boolean backStackEnabled;
    private int animationDuration = 300;

    FragmentStack(EasyFragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
        // fragments that the FragmentManager restored with the activity
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.getId() == containerId) {
                fragments.add((BaseFragment) fragment);
            }
        }
    }

    /** Animates showing and closing. */
    public void enableAnimation() {
        animationEnabled = true;
    }

    /** Keeps the fragments under the one shown on top; without it a shown fragment replaces the top. */
    public void enableBackStack() {
        backStackEnabled = true;
    }

    /** The duration of the animations, in milliseconds. */
    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public BaseFragment getTopFragment() {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /**
     * Closes the fragments above the top-most one of the given class (and that one too when inclusive).
     * Does nothing when no fragment of the class is on the stack.
     */
    public void closeUpTo(Class<?> fragmentClass, boolean inclusive, boolean animate) {
        boolean found = false;
        for (BaseFragment fragment : fragments) {
            found |= fragmentClass.isInstance(fragment);
        }
        while (found && !fragments.isEmpty()) {
            BaseFragment top = getTopFragment();
            boolean target = fragmentClass.isInstance(top);
            if (!target || inclusive) {
                close(top, animate);
            }
            if (target) {
                return;
            }
        }
    }

    void show(BaseFragment fragment, boolean animate) {
        if (fragments.contains(fragment)) {
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onPageLeave();
            if (!backStackEnabled || !top.shouldAddToBackStack()) {
                fragments.remove(top);
                transaction.remove(top);
            }
        }
        fragments.add(fragment);
        fragment.setShownInStack(animate && animationEnabled);
        transaction.add(containerId, fragment).commit();
    }

    void close(BaseFragment fragment, boolean animate) {
        if (!fragments.remove(fragment)) {
            return;
        }
        fragment.onPageLeave();
        View view = fragment.getView();
        if (!animate || !animationEnabled || view == null) {
            remove(fragment);
            return;
        }
        Animation.AnimationListener listener = new EndListener(() -> remove(fragment));
        if (!fragment.onExitAnimation(view, getHostView(), listener)) {
            Animation animation = slide(0f, 1f);
            animation.setAnimationListener(listener);
            view.startAnimation(animation);
        }
    }

    /** Plays the enter animation of a fragment just shown, once its view exists. */
    void runEnterAnimation(BaseFragment fragment, View view) {
        Animation.AnimationListener listener = new EndListener(null);
        if (!fragment.onEnterAnimation(view, getHostView(), listener)) {
            Animation animation = slide(1f, 0f);
            animation.setAnimationListener(listener);
            view.startAnimation(animation);
        }
    }

    boolean onBackPressed() {
        BaseFragment top = getTopFragment();
        if (top == null) {
            return false;
        }
        if (top.onBackPressed()) {
            return true;
        }
        if (fragments.size() > 1) {
            close(top, true);
            return true;
        }
        return false;
    }

    private void remove(BaseFragment fragment) {
        getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    private FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    private View getHostView() {
        return activity.findViewById(containerId);
    }

    private Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        animation.setDuration(animationDuration);
        return animation;
    }

    /** Runs its action once, when the animation ends. */
    private static class EndListener implements Animation.AnimationListener {
        private Runnable onEnd;

        EndListener(Runnable onEnd) {
            this.onEnd = onEnd;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Runnable action = onEnd;
            onEnd = null;
            if (action != null) {
                action.run();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
