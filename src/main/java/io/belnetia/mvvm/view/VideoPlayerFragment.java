/*
 * Plays a local video file, taking its path from the arguments, titling the player's toolbar with
 * the file name, and turning on controls, full screen and swipe gestures. The back button leaves
 * full screen before it closes the page.
 */
package io.belnetia.mvvm.view;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import com.StringDecoder;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import io.belnetia.mvvm.view.base.BaseViewModelFragment;

import java.io.File;

@cn.uc.android.lib.easyfragment.annotation.FragmentLayout(layout = io.belnetia.R.layout.fragment_video)
public class VideoPlayerFragment extends BaseViewModelFragment<cn.uc.android.lib.valuebinding.model.ValueModel> {

    /**
     * Bundle key for the path of the file to play; onViewCreated wraps that string in a File, so
     * it must be present.
     */
    public static final String fileArgKey =

            StringDecoder.decode(new byte[]{}, "");


    @cn.uc.android.lib.easyfragment.annotation.BindView(io.belnetia.R.id.bvp_player)
    private BetterVideoPlayer player;



    @Override
    public void onViewCreated() {
        super.onViewCreated();
        String downloadedFile = getArguments().getString(fileArgKey);
        File file = new File(downloadedFile);

        // 播放器控制
        player.showToolbar();
        player.getToolbar().setNavigationIcon(io.belnetia.R.drawable.fm_ic_back);
        player.getToolbar().setNavigationOnClickListener(v -> onNavigateBack(v));
        player.getToolbar().setTitle(file.getName());

        player.enableControls();

        // 播放
        player.enableFullScreen(getActivity());
        player.setSource(Uri.fromFile(file));

        player.enableSwipeGestures(getActivity().getWindow());
    }

    private void onNavigateBack(View v) {
        // In full screen, back only forces portrait orientation; close(false) runs only when the
        // player is not in full screen.
        if (player.isFullScreen()) {
            com.halilibo.bettervideoplayer.utility.Util.setOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            close(false);
        }
    }



    @Override
    protected String getPageName() {
        // The base class logs this name on each page lifecycle event.
        return StringDecoder.decode(new byte[]{}, "");
    }


    @Override
    public boolean shouldAddToBackStack() {
        return false;
    }
}
