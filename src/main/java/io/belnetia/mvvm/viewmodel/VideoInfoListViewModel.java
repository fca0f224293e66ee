/*
 * Holds the videos extracted from a page and publishes them under KEY_ITEMS, either all at once or
 * one changed video at a time. download hands a chosen video to the AccelerationManager. setVideos
 * must come before getVideo or publishVideos, because both read the stored array.
 */
package io.belnetia.mvvm.viewmodel;

import android.app.Application;

import cn.uc.android.lib.valuebinding.event.ListEvent;
import cn.uc.android.lib.valuebinding.model.AndroidValueModel;
import com.fensadex.ExtractResult;
import io.belnetia.analytics.AccelerationManager;
import io.belnetia.analytics.FetchOptions;

import java.util.Arrays;

public class VideoInfoListViewModel extends AndroidValueModel {

  public static final String KEY_SELECT = com.a_2.a(new byte[]{},
      "");
  public static final String KEY_ITEMS = com.a_2.a(new byte[]{},
      "");

  private ExtractResult[] videos;

  public VideoInfoListViewModel(Application application) {
    super(application);
  }

  public void updateVideo(ExtractResult video) {
    setValue(KEY_ITEMS, ListEvent.of(ListEvent.CHANGED, video));
  }

  public void setVideos(ExtractResult[] videos) {
    this.videos = videos;
  }

  public ExtractResult getVideo(int position) {
    // A position outside the array gives null instead of throwing. For example, position 3 of a
    // 3-element array returns null.
    return (position >= 0 && position < videos.length) ? videos[position] : null;
  }

  public void publishVideos() {
    if (videos == null) {
      throw new IllegalStateException(com.a_2.a(new byte[]{}, ""));
    }
    setValue(KEY_ITEMS, Arrays.asList(videos));
  }

  public void download(ExtractResult item, boolean accelerated) {
    // Both paths pass 0 as the index argument. VideoInfoViewModel passes the chosen stream's
    // position in items there instead.
    if (accelerated) {
      AccelerationManager.getInstance().accelerate(item, 0, new FetchOptions(true));
    } else {
      AccelerationManager.getInstance().download(item, 0);
    }
  }
}
