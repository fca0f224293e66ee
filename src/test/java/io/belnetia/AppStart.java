/*
 * Walks the app the way a user sees it. It resolves the launcher activity through the package
 * manager, runs each activity through its full lifecycle, and lets the main looper run. Each
 * screen is dumped as a view tree and a PNG. The run then waits for that activity to start the
 * next one. At most 10 screens are visited, so a loop of activities still ends.
 */
package io.belnetia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -q test -Pstart): Robolectric is the host. It creates the application from the manifest,
 * starts the launcher activity, follows every activity that is started, and for each screen prints its
 * view tree and writes a PNG to target/screens/. Where an activity throws, it prints the exception and stops.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // The first launcher match is taken. With no match, get(0) throws before the loop and the
        // test fails.
        intent.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The loop ends when no next activity was started (intent is null) or after screen 10.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Activity activity;
            try {
                // Only the component's class name is used, so the followed intent must name its
                // activity explicitly.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() drives create, start, postCreate, resume and visible, so the view tree
                // is attached and laid out before drawing.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                // Idling the main looper for one simulated second runs posted work and delayed
                // tasks that fall due within it.
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                activity = controller.get();
                System.out.println("== screen " + screen + ": " + type.getName());
                print(activity.getWindow().getDecorView(), "  ");
                View root = activity.getWindow().getDecorView();
                // Both sizes are at least 1 because createBitmap rejects 0, for example for a
                // decor view that was never measured.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // The quality value is ignored for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   picture: " + png);
                Intent next = null;
                // Polls for up to 30 simulated seconds and stops at the first started activity. A
                // start delayed 3 seconds from creation is seen on the second pass, since one
                // second already passed after setup.
                for (int second = 0; next == null && second < 30; second++) {
                    shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                    next = shadowOf(activity).getNextStartedActivity();
                }
                intent = next;
            } catch (Throwable t) {
                // Any Throwable from the activity ends the run with its stack trace, and the test
                // method then returns normally.
                System.out.println("== the app stops at screen " + screen + " (" + intent.getComponent().getClassName() + "):");
                t.printStackTrace(System.out);
                return;
            }
        }
        System.out.println("== no further activity is started");
    }

    /**
     * Prints one line per view, depth first, with two more spaces per level. Each line holds the
     * class, the id's entry name, quoted text for TextViews, and "(hidden)" unless the view is
     * VISIBLE.
     */
    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            // An id with no resource entry throws Resources.NotFoundException, a RuntimeException,
            // so the raw number is printed instead.
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // INVISIBLE and GONE both print as hidden.
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getName() + id + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
