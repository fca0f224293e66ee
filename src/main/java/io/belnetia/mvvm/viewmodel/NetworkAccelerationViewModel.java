/*
 * Publishes how much proxy traffic is left, as formatted bytes and as a percentage, together with
 * whether the proxy server is running. setAccelerationEnabled starts or stops ProxyManager and
 * saves the new state as a preference only when that change actually happens.
 */
package io.belnetia.mvvm.viewmodel;

import android.app.Application;

import cn.uc.android.lib.valuebinding.model.AndroidValueModel;
import io.belnetia.common.util.MiscUtils;
import io.belnetia.common.util.Preferences;
import io.belnetia.common.util.ProxyManager;

public class NetworkAccelerationViewModel extends AndroidValueModel {

  public static final String KEY_REMAINING = com.a_2.a(new byte[]{}, "");
  public static final String KEY_REMAINING_PERCENT = com.a_2.a(new byte[]{}, "");

  public static final String KEY_RUNNING = com.a_2.a(new byte[]{}, "");

  public NetworkAccelerationViewModel(Application application) {
    super(application);
  }

  public void refresh() {
    long used = ProxyManager.getInstance().getUsedTrafficBytes();
    long total = ProxyManager.getInstance().getTotalQuota();
    // Used traffic is capped at the quota so what remains is never negative. For example, used 120
    // with total 100 becomes used 100, leaving 0 and 0 percent.
    used = used > total ? total : used;

    setValue(KEY_REMAINING, MiscUtils.formatByteSize(total - used));
    // The percentage uses float arithmetic and is then truncated. For example, total 1000 and used
    // 250 give 750 * 100 / 1000 = 75.
    setValue(KEY_REMAINING_PERCENT, (int) ((total - used) * 100f / total));
    setValue(KEY_RUNNING, ProxyManager.getInstance().isProxyServerActive());
  }

  public void setAccelerationEnabled(boolean checked) {
    ProxyManager proxies = ProxyManager.getInstance();

    if (checked) {
      // The preference is written only when the proxy was stopped and start() returns true. If it
      // is already running or fails to start, nothing is saved.
      if (!proxies.isProxyServerActive() && proxies.start()) {
        Preferences.setBoolean(getApplication(), com.a_2.a(new byte[]{}, ""), true);
      }
    } else if (proxies.isProxyServerActive()) {
      proxies.stop();
      Preferences.setBoolean(getApplication(), com.a_2.a(new byte[]{}, ""), false);
    }
  }
}
