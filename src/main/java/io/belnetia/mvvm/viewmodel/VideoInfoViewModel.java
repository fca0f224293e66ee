/*
 * Holds one extracted video and pushes its stream list and three of its fields to the bound views
 * under four keys. It can also publish a single changed stream. download finds the chosen stream's
 * position in the video's items and hands the video with that position to the AccelerationManager.
 * setVideo must come before refreshValues.
 */
package io.belnetia.mvvm.viewmodel;

import android.app.Application;

import cn.uc.android.lib.valuebinding.event.ListEvent;

import com.StringDecoder;
import com.fensadex.VideoStream;
import com.fensadex.ExtractResult;

import io.belnetia.analytics.AccelerationManager;
import io.belnetia.analytics.FetchOptions;

/**
 * Publishes the values of the current video to the bound views.
 */
public class VideoInfoViewModel extends cn.uc.android.lib.valuebinding.model.AndroidValueModel {
    public static final String KEY_THUMBNAIL = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_DURATION = StringDecoder.decode(new byte[]{},
            "");
    public static final String KEY_TITLE = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_ITEMS = StringDecoder.decode(new byte[]{},
            "");
    private ExtractResult video;

    public VideoInfoViewModel(Application application) {
        super(application);
    }

    public void updateItem(VideoStream stream) {
        setValue(KEY_ITEMS, cn.uc.android.lib.valuebinding.event.ListEvent.of(ListEvent.CHANGED, stream));
    }

    public void setVideo(ExtractResult video) {
        this.video = video;
    }

    public ExtractResult getVideo() {
        return this.video;
    }

    public void refreshValues() {
        // Throws when setVideo was never called or was given null, so the order of calls matters.
        if (video == null) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
        }

        setValue(KEY_ITEMS, video.items);
        setValue(KEY_THUMBNAIL, video.version);
        setValue(KEY_DURATION, video.errorMsg);
        setValue(KEY_TITLE, video.title);
    }

    public void download(VideoStream item, boolean accelerated) {
        if (video == null || item == null) return;

        // Matching uses identity (==), not equals, so only the very objects in video.items are
        // found. For example, the third item gives idx 2. An equal copy gives -1, and then nothing
        // is downloaded.
        int idx = -1;
        for (int i = 0; i < video.items.size(); i++) {
            if (item == video.items.get(i)) {
                idx = i;
                break;
            }
        }

        // An unknown stream, like a null video or null item above, is ignored without any signal
        // to the caller.
        if (idx == -1) return;

        if (accelerated) {
            AccelerationManager.getInstance().accelerate(video, idx, new FetchOptions(true));
        } else {
            AccelerationManager.getInstance().download(video, idx);
        }
    }
}
