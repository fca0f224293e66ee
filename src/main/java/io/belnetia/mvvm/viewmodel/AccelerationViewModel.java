package io.belnetia.mvvm.viewmodel;

import android.app.Application;

import com.StringDecoder;
import com.fensadex.VideoStream;
import com.fensadex.ExtractResult;

import io.belnetia.analytics.AccelerationManager;
import io.belnetia.analytics.FetchOptions;

/**
 * Publishes the values of the current acceleration settings to the bound views.
 */
public class AccelerationViewModel extends cn.uc.android.lib.valuebinding.model.AndroidValueModel {
    public static final String KEY_VERSION = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_DOMAINS = StringDecoder.decode(new byte[]{},
            "");
    public static final String KEY_TITLE = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_ITEMS = StringDecoder.decode(new byte[]{},
            "");
    private ExtractResult settings;

    public AccelerationViewModel(Application application) {
        super(application);
    }

    public void updateItem(VideoStream accelerationItem) {
        setValue(KEY_ITEMS, cn.uc.android.lib.valuebinding.event.ListEvent.of(4, accelerationItem));
    }

    public void setSettings(ExtractResult settings) {
        this.settings = settings;
    }

    public ExtractResult getSettings() {
        return this.settings;
    }

    public void refreshValues() {
        if (settings == null) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
        }

        setValue(KEY_ITEMS, settings.items);
        setValue(KEY_VERSION, settings.version);
        setValue(KEY_DOMAINS, settings.errorMsg);
        setValue(KEY_TITLE, settings.title);
    }

    public void setItemChecked(VideoStream item, boolean checked) {
        if (settings == null || item == null) return;

        int idx = -1;
        for (int i = 0; i < settings.items.size(); i++) {
            if (item == settings.items.get(i)) {
                idx = i;
                break;
            }
        }

        if (idx == -1) return;

        if (checked) {
            AccelerationManager.getInstance().accelerate(settings, idx, new FetchOptions(true));
        } else {
            AccelerationManager.getInstance().download(settings, idx);
        }
    }
}
