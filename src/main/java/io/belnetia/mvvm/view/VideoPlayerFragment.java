package io.belnetia.mvvm.view;

import android.net.Uri;
import android.view.View;

import com.StringDecoder;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import io.belnetia.mvvm.view.base.BaseViewModelFragment;

import java.io.File;

@cn.uc.android.lib.easyfragment.b.a_2(a = io.belnetia.R.layout.fragment_video)
public class VideoPlayerFragment extends BaseViewModelFragment<Object> {

    public static final String fileArgKey =

            StringDecoder.decode(new byte[]{}, "");


    @cn.uc.android.lib.easyfragment.b.d(a = io.belnetia.R.id.bvp_player)
    private BetterVideoPlayer player;



    @Override
    public void ao() {
        super.ao();
        String downloadedFile = a().getString(fileArgKey);
        File file = new File(downloadedFile);

        // 播放器控制
        player.a();
        player.getToolbar().setNavigationIcon(io.belnetia.R.drawable.fm_ic_back);
        player.getToolbar().setNavigationOnClickListener(v -> onNavigateBack(v));
        player.getToolbar().setTitle(file.getName());

        player.b();

        // 播放
        player.a(o());
        player.setSource(Uri.fromFile(file));

        player.a(o().getWindow());
    }

    private void onNavigateBack(View v) {
        if (player.l()) {
            com.halilibo.bettervideoplayer.a.b.a(o(), 1);
        } else {
            a(false);
        }
    }



    @Override
    protected String getPageName() {
        return StringDecoder.decode(new byte[]{}, "");
    }


    @Override
    public boolean aw() {
        return false;
    }
}
