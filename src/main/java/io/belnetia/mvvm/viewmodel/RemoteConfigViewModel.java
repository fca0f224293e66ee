/*
 * Reads a JSON array of RemoteConfigItem from Firebase Remote Config under CONFIG_KEY. The parsed
 * list is published under ITEMS_KEY, and LOADED_KEY reports whether parsing succeeded.
 */
package io.belnetia.mvvm.viewmodel;

import android.text.TextUtils;

import cn.uc.android.lib.valuebinding.model.ValueModel;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import io.belnetia.pojo.RemoteConfigItem;

import java.util.ArrayList;
import java.util.List;

public class RemoteConfigViewModel extends ValueModel {

  public static final String CONFIG_KEY = com.a_2.a(new byte[]{}, "");
  public static final String ITEMS_KEY = com.a_2.a(new byte[]{}, "");
  public static final String LOADED_KEY = com.a_2.a(new byte[]{},
      "");

  public void loadConfig() {
    FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
    String json = config.getString(CONFIG_KEY);
    // A missing or empty value publishes false and leaves ITEMS_KEY untouched.
    if (TextUtils.isEmpty(json)) {
      setValue(LOADED_KEY, false);

    } else {
      try {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        List<RemoteConfigItem> items = gson.fromJson(json,
            new com.google.gson.reflect.TypeToken<ArrayList<RemoteConfigItem>>() {
            }.getType());
        setValue(ITEMS_KEY, items);
        setValue(LOADED_KEY, true);
      } catch (Exception e) {
        setValue(LOADED_KEY, false);
      }
    }
  }

}
