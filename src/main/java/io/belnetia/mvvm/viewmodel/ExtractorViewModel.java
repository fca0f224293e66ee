package io.belnetia.mvvm.viewmodel;

import android.app.Application;

import cn.uc.android.lib.valuebinding.event.ListEvent;
import cn.uc.android.lib.valuebinding.model.AndroidValueModel;
import com.fensadex.ExtractResult;
import io.belnetia.analytics.AccelerationManager;
import io.belnetia.analytics.FetchOptions;

import java.util.Arrays;

public class ExtractorViewModel extends AndroidValueModel {

  public static final String KEY_SELECT = com.a_2.a(new byte[]{},
      "");
  public static final String KEY_ITEMS = com.a_2.a(new byte[]{},
      "");

  private ExtractResult[] extractors;

  public ExtractorViewModel(Application application) {
    super(application);
  }

  public void select(ExtractResult extractor) {
    setValue(KEY_ITEMS, ListEvent.of(4, extractor));
  }

  public void setExtractors(ExtractResult[] extractors) {
    this.extractors = extractors;
  }

  public ExtractResult getExtractor(int position) {
    return (position >= 0 && position < extractors.length) ? extractors[position] : null;
  }

  public void publishExtractors() {
    if (extractors == null) {
      throw new IllegalStateException(com.a_2.a(new byte[]{}, ""));
    }
    setValue(KEY_ITEMS, Arrays.asList(extractors));
  }

  public void toggleDownload(ExtractResult item, boolean paused) {
    if (paused) {
      AccelerationManager.getInstance().accelerate(item, 0, new FetchOptions(true));
    } else {
      AccelerationManager.getInstance().download(item, 0);
    }
  }
}
