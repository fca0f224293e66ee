package io.belnetia.mvvm.viewmodel;

import android.app.Application;

import cn.uc.android.lib.valuebinding.model.AndroidValueModel;
import io.belnetia.common.util.MiscUtils;
import io.belnetia.common.util.Preferences;
import io.belnetia.common.util.ProxyManager;

public class StorageViewModel extends AndroidValueModel {

  public static final String KEY_USED = com.a_2.a(new byte[]{}, "");
  public static final String KEY_PERCENT = com.a_2.a(new byte[]{}, "");

  public static final String KEY_AUTO_CLEAN = com.a_2.a(new byte[]{}, "");

  public StorageViewModel(Application application) {
    super(application);
  }

  public void refreshStorage() {
    long used = ProxyManager.getInstance().getUsedTrafficBytes();
    long total = ProxyManager.getInstance().getTotalQuota();
    used = used > total ? total : used;

    setValue(KEY_USED, MiscUtils.formatByteSize(total - used));
    setValue(KEY_PERCENT, (int) ((total - used) * 100f / total));
    setValue(KEY_AUTO_CLEAN, ProxyManager.getInstance().isProxyServerActive());
  }

  public void setAutoClean(boolean checked) {
    ProxyManager proxies = ProxyManager.getInstance();

    if (checked) {
      if (!proxies.isProxyServerActive() && proxies.start()) {
        Preferences.setBoolean(getApplication(), com.a_2.a(new byte[]{}, ""), true);
      }
    } else if (proxies.isProxyServerActive()) {
      proxies.stop();
      Preferences.setBoolean(getApplication(), com.a_2.a(new byte[]{}, ""), false);
    }
  }
}
