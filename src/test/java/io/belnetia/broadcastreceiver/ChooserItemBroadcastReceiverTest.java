/*
 * Counts ShareRewardEvent posts by registering the test itself on the default EventBus. It fires
 * the chooser's result IntentSender, as a picked share target would, and checks that the
 * ProxyManager quota rises by 100 MB with one event posted. A plain ACTION_SEND handed straight to
 * ChooserItemBroadcastReceiver must grant nothing.
 */
package io.belnetia.broadcastreceiver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Looper;

import io.belnetia.common.util.AppIntents;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.flags.ShareRewardEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More data by sharing: the chooser reports the picked target to the receiver, which grants 100 MB. */
@RunWith(RobolectricTestRunner.class)
public class ChooserItemBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so the count starts at zero in each one.
     */
    private int rewards;

    @Subscribe
    public void onShareReward(ShareRewardEvent event) {
        rewards++;
    }

    @Before
    public void register() {
        // Registering in @Before and unregistering in @After keeps the subscription to one test.
        // EventBus holds a registered object until it is unregistered, so a skipped unregister
        // would leave an old subscriber counting events.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void pickingAShareTargetGrantsTheShareReward() throws Exception {
        // ProxyManager is a singleton whose total may already include earlier grants, so both
        // tests read it first and check only the change.
        long total = ProxyManager.getInstance().getTotalQuota();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AppIntents.shareWithChooser(activity, "text", null));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // This IntentSender, carried in EXTRA_CHOOSER_RESULT_INTENT_SENDER, is what the chooser
        // fires when a target is picked. Sending it with an empty Intent imitates that pick.
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        sender.sendIntent(app, 0, new Intent(), null, null);
        // Idling runs the broadcast delivery that the send queued on the main looper, before the
        // quota is read.
        shadowOf(Looper.getMainLooper()).idle();

        // 100 * 1024 * 1024 is 104,857,600 bytes. The int product fits, and it is widened to long
        // when added to total.
        assertEquals(total + 100 * 1024 * 1024, ProxyManager.getInstance().getTotalQuota());
        assertEquals(1, rewards);
    }

    @Test
    public void anotherActionGrantsNothing() {
        long total = ProxyManager.getInstance().getTotalQuota();
        // Calls onReceive directly with an ACTION_SEND intent, bypassing the chooser altogether.
        new ChooserItemBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SEND));
        assertEquals(total, ProxyManager.getInstance().getTotalQuota());
        assertEquals(0, rewards);
    }
}
