/*
 * Reacts to one broadcast action. When it arrives, ProxyManager grants a reward of 2 and a
 * ShareRewardEvent is posted on the default EventBus for its subscribers. Any other action is
 * ignored.
 */
package io.belnetia.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.StringDecoder;

import io.belnetia.flags.ShareRewardEvent;
import io.belnetia.common.util.ProxyManager;

public class ChooserItemBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_CHOOSER_ITEM = StringDecoder.decode(new byte[]{}, "");

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CHOOSER_ITEM.equals(action)) {
            ProxyManager.getInstance().grantReward(2);
            org.greenrobot.eventbus.EventBus.getDefault().post(new ShareRewardEvent());
        }

    }
}
