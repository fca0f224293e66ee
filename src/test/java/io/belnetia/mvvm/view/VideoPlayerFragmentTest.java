/*
 * Opens VideoPlayerFragment on the fragment stack with a file path argument. It checks that the
 * BetterVideoPlayer toolbar is titled with the bare file name, then clicks the toolbar's
 * navigation button and expects the fragment to be removed.
 */
package io.belnetia.mvvm.view;

import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageButton;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import io.belnetia.R;
import io.belnetia.common.util.AppStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A downloaded video opens in the player as the download list opens it, and its back arrow closes it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFragmentTest {

    @Test
    public void downloadedVideoOpensInThePlayer() throws Exception {
        EasyFragmentActivity activity = Robolectric.buildActivity(EasyFragmentActivity.class).setup().get();
        File video = new File(AppStorage.getDownloadDir(), "clip.mp4");
        // The file only needs to exist at the path. The test checks the title and the close, not
        // playback.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        Bundle bundle = new Bundle();
        bundle.putString(VideoPlayerFragment.fileArgKey, video.getPath());
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(bundle);

        // false shows the fragment without the enter animation.
        fragment.show(activity.getFragmentStack(), false);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        BetterVideoPlayer player = activity.findViewById(R.id.bvp_player);
        // The title is the file name alone, not the full path passed in the arguments.
        assertEquals("clip.mp4", player.getToolbar().getTitle().toString());
        assertTrue(fragment.isAdded());

        // The loop finds the back arrow without an id by clicking each ImageButton child of the
        // Toolbar, the type a Toolbar uses for its navigation button.
        for (int i = 0; i < player.getToolbar().getChildCount(); i++) {
            if (player.getToolbar().getChildAt(i) instanceof ImageButton) {
                player.getToolbar().getChildAt(i).performClick();
            }
        }
        // Idling runs the close the click started, before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(fragment.isAdded());
    }
}
