/*
 * request checks every permission first and adds a fragment only when some are missing. The
 * fragment holds the permissions and callback in plain fields, so a fragment the system recreates
 * finds them null and removes itself without asking or reporting.
 */
package io.easyseries.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the permission requester: reports at once when every permission is granted (or the
 * context is no activity that can ask); otherwise asks the activity through a headless fragment and
 * reports the user's answer to the callback.
 */
public final class PermissionRequester {

    private static final int REQUEST_CODE = 0x5e1;
    private static final String FRAGMENT_TAG = "io.easyseries.permission.request";

    /** Receives the permissions asked for and their results (PackageManager.PERMISSION_*). */
    public interface Callback {
        void onResult(String[] permissions, int[] grantResults);
    }

    private PermissionRequester() {
    }

    public static void request(Context context, String[] permissions, Callback callback) {
        int[] results = new int[permissions.length];
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
            allGranted &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted || !(context instanceof FragmentActivity)) {
            callback.onResult(permissions, results);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** Asks for the permissions once it is added, reports the answer and removes itself. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        Callback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // recreated without its request: nothing to ask
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                callback.onResult(permissions, grantResults);
                callback = null;
            }
        }
    }
}
