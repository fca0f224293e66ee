package cn.uc.android.lib.easyfragment;

/*
 * Stand-in for the easyfragment library's activity (working replacement): an AppCompatActivity whose
 * content is a {@link FragmentStack}; the Back key goes to the top fragment first.
 */

import androidx.appcompat.app.AppCompatActivity;

public class EasyFragmentActivity extends AppCompatActivity {

    private FragmentStack fragmentStack;

    public FragmentStack getFragmentStack() {
        if (fragmentStack == null) {
            fragmentStack = new FragmentStack(this, android.R.id.content);
        }
        return fragmentStack;
    }

    @Override
    public void onBackPressed() {
        if (!getFragmentStack().onBackPressed()) {
            super.onBackPressed();
        }
    }
}
