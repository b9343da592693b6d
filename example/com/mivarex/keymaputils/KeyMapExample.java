/*
 * Drives KeyMapUtils end to end under Robolectric, printing each result. It creates an activity
 * and a KeyMapApiService, maps the service's component name to its binder on the shadow
 * application, and publishes the activity through UnityPlayer.currentActivity before init. After
 * the main looper is idled so the bind completes, it sends commands and queries, replays guide
 * events from the service, then calls onDestroy and prints what remains registered.
 */
package com.mivarex.keymaputils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import com.mivarex.keymapcenter.KeyMapApiService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Plays the host: a Unity activity, the key-map center's service (a stand-in), and the calls a
 * Unity script makes on KeyMapUtils. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyMapExample {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to standard out, so the onSuccess and onError lines logged
        // for each command show up in the run.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.setupActivity(Activity.class);
        KeyMapApiService service = Robolectric.setupService(KeyMapApiService.class);
        // Type 1 is listed, so startGuide(1) is answered with onSuccess; 9 is not, so
        // startGuide(9) gets onError with "unknown guide type".
        service.guideTypes = new byte[]{1, 2};
        service.deviceId = "device-0001";
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.mivarex.keymapcenter", "com.mivarex.keymapcenter.KeyMapApiService"),
                service.onBind(null));
        UnityPlayer.currentActivity = activity;

        KeyMapUtils keyMapUtils = new KeyMapUtils();
        keyMapUtils.init();
        // Delivers the posted onServiceConnected; without it the calls below run unconnected,
        // where commands are dropped and queries return null.
        shadowOf(Looper.getMainLooper()).idle();
        keyMapUtils.setKeyMapGuideListener(new OnKeyMapGuideListener() {
            @Override
            public void onKeyDown(String type) {
                System.out.println("listener: onKeyDown " + type);
            }

            @Override
            public void onGameOver() {
                System.out.println("listener: onGameOver");
            }
        });
        keyMapUtils.startGuide(1);
        keyMapUtils.startGuide(9);
        keyMapUtils.setFrameValue(60);
        keyMapUtils.unityButtonInfo("{\"button\":\"A\"}");
        keyMapUtils.unityControlSuccess("A");
        keyMapUtils.unityLifeCycle(1, 2);
        System.out.println("guide types: " + Arrays.toString(keyMapUtils.getGuideTypes()));
        System.out.println("device id: " + keyMapUtils.getDeviceId());
        // The service hands these to each registered guide listener, which forwards them to the
        // listener set above.
        service.keyDown("0x2A");
        service.gameOver();
        keyMapUtils.onDestroy();
        // Both counts are expected to be 0, since onDestroy unregisters the callback and the guide
        // listener.
        System.out.println("service after onDestroy: " + service.callBacks.size() + " callbacks, "
                + service.guideListeners.size() + " guide listeners");
    }
}
