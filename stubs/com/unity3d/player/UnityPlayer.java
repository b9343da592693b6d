// Stand-in for the Unity engine's player, which can't be had here: only the activity that
// KeyMapUtils looks up by reflection. The host (the example or a test) sets it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
