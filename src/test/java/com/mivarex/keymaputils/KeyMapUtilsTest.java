/*
 * Tests KeyMapUtils against a KeyMapApiService running in the same process. setUp maps SERVICE to
 * the service's binder on the shadow application, and connect() runs init and then idles the main
 * looper so the connection callback is delivered. Tests then check the service's recorded
 * callBacks, guideListeners and commands, the shadow's bound and unbound connections, and messages
 * under the "KeyMapUtils" log tag. dropConnection fakes a lost service by calling
 * onServiceDisconnected directly.
 */
package com.mivarex.keymaputils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;

import com.mivarex.keymapcenter.KeyMapApiService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyMapUtilsTest {

    /**
     * setUp serves the binder only for this name, so KeyMapUtils reaches the service only by
     * binding to exactly this component.
     */
    private static final ComponentName SERVICE =
            new ComponentName("com.mivarex.keymapcenter", "com.mivarex.keymapcenter.KeyMapApiService");

    /**
     * JUnit makes a new test instance for each test, so every test starts with an unbound
     * KeyMapUtils and an empty events list.
     */
    private final KeyMapUtils keyMapUtils = new KeyMapUtils();
    private final List<String> events = new ArrayList<>();
    private KeyMapApiService service;
    private ShadowApplication application;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        service = Robolectric.setupService(KeyMapApiService.class);
        application = shadowOf(activity.getApplication());
        application.setComponentNameAndServiceForBindService(SERVICE, service.onBind(null));
        // Set before any init call, since KeyMapUtils looks up its activity through this field.
        UnityPlayer.currentActivity = activity;
    }

    private void connect() {
        keyMapUtils.init();
        // onServiceConnected is posted to the main looper, so KeyMapUtils counts as connected only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setListener() {
        keyMapUtils.setKeyMapGuideListener(new OnKeyMapGuideListener() {
            @Override
            public void onKeyDown(String type) {
                events.add("keyDown:" + type);
            }

            @Override
            public void onGameOver() {
                events.add("gameOver");
            }
        });
    }

    private void sendCommands() {
        keyMapUtils.startGuide(1);
        keyMapUtils.setFrameValue(60);
        keyMapUtils.unityButtonInfo("A");
        keyMapUtils.unityLifeCycle(3, 1);
    }

    private void dropConnection() {
        // Uses the first recorded bind's connection and does not idle, so any rebind it triggers
        // stays unconnected until the looper next runs.
        ServiceConnection connection = application.getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(SERVICE);
    }

    @Test
    public void initRegistersCallbackAndGuideListener() {
        connect();
        assertEquals(Collections.singletonList(keyMapUtils.mKeyMapCenterCallBack), service.callBacks);
        assertEquals(Collections.singletonList(keyMapUtils.mKeyMapCenterListener), service.guideListeners);
    }

    @Test
    public void guideEventsReachListenerOnlyOnceSet() throws Exception {
        connect();
        service.keyDown("0x10");
        setListener();
        service.keyDown("0x2A");
        service.gameOver();
        assertEquals(Arrays.asList("keyDown:0x2A", "gameOver"), events);
    }

    @Test
    public void commandsReachServiceWithTheirValues() {
        service.guideTypes = new byte[]{1};
        connect();
        sendCommands();
        keyMapUtils.unityControlSuccess("A");
        // The expected list has no entry for unityControlSuccess, so it causes no command that the
        // service records.
        assertEquals(Arrays.asList("startGuide:1", "fingertrainFrameValue:60", "unityButtonInfo:A",
                "unityLifeCycle:3:1"), service.commands);
    }

    @Test
    public void queriesReturnServiceValues() {
        service.guideTypes = new byte[]{1, 4};
        service.deviceId = "device-7";
        connect();
        assertArrayEquals(new byte[]{1, 4}, keyMapUtils.getGuideTypes());
        assertEquals("device-7", keyMapUtils.getDeviceId());
    }

    @Test
    public void onDestroyUnregistersAndUnbindsWithNoListenerSet() {
        connect();
        keyMapUtils.onDestroy();
        assertTrue(service.callBacks.isEmpty());
        assertTrue(service.guideListeners.isEmpty());
        // Exactly one unbind, and from then on startGuide no longer reaches the service.
        assertEquals(1, application.getUnboundServiceConnections().size());
        keyMapUtils.startGuide(1);
        assertTrue(service.commands.isEmpty());
    }

    @Test
    public void serviceSuccessAndErrorAreLogged() {
        service.guideTypes = new byte[]{1};
        connect();
        keyMapUtils.startGuide(1);
        keyMapUtils.startGuide(2);
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KeyMapUtils")) {
            logs.add(item.msg);
        }
        // Both messages come from the service's answer: code 0 for type 1, which is listed, and
        // code 1 with ":unknown guide type" for type 2, which guideTypes lacks.
        assertTrue(logs.contains("onSuccess:code:0:message:startGuide:1"));
        assertTrue(logs.contains("onError:code:1:message:startGuide:2:unknown guide type"));
    }

    @Test
    public void initBindsOnceWhileConnected() {
        connect();
        connect();
        // A second init while already connected must not bind again.
        assertEquals(1, application.getBoundServiceConnections().size());
    }

    @Test
    public void rebindsAfterDropsUpToFiveInARowCountingFromLastConnect() {
        connect();
        dropConnection();
        // Idling lets the rebind connect, which restarts the drop count; the loop then drops six
        // times with no idle, so no reconnect arrives in between.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 6; i++) {
            dropConnection();
        }
        // One bind from init, one rebind that reconnected, then five rebinds and no sixth.
        assertEquals(7, application.getBoundServiceConnections().size());
    }

    @Test
    public void commandsIgnoredAndQueriesNullWhileNotConnected() {
        service.deviceId = "device-7";
        // No idle yet, so the connection is still pending: the commands are dropped and
        // getDeviceId is null even though the service holds "device-7".
        keyMapUtils.init();
        sendCommands();
        assertNull(keyMapUtils.getDeviceId());
        shadowOf(Looper.getMainLooper()).idle();
        // This drop comes after a real connect, and its rebind is never idled, so KeyMapUtils
        // stays unconnected for the calls below.
        dropConnection();
        sendCommands();
        assertNull(keyMapUtils.getGuideTypes());
        assertNull(keyMapUtils.getDeviceId());
        assertTrue(service.commands.isEmpty());
    }
}
