/*
 * Delivers an incoming link to the activity's browser page. It finds the first BrowserFragment
 * among the activity's fragments and hands it the link in a Bundle.
 */
package io.belnetia.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.belnetia.mvvm.view.BrowserFragment;

/**
 * Routes a deep link (MainActivity.handleDeepLink) to the screen that shows it: the browser page of the
 * activity loads the link.
 */
public class DeepLinkRouter {

    private static DeepLinkRouter instance;

    public static DeepLinkRouter getInstance() {
        // Created lazily on first use, without locking.
        if (instance == null) {
            instance = new DeepLinkRouter();
        }
        return instance;
    }

    public void route(Activity activity, String link) {
        // Activities without a support fragment manager are ignored, so the link is dropped.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        // Only the fragments added at the top level are searched. When none of them is a
        // BrowserFragment, the link is silently dropped.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BrowserFragment) {
                Bundle args = new Bundle();
                args.putString(BrowserFragment.EXTRA_URL, link);
                ((BrowserFragment) fragment).loadUrlFromBundle(args);
                return;
            }
        }
    }

    // A deep link without a target: its screen is the browser page that MainActivity shows already.
    public void routeDefault(Activity activity) {
    }
}
