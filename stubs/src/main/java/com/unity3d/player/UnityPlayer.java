// Stand-in for the Unity engine's UnityPlayer (the Unity runtime is not available here): messages
// meant for a Unity game object are only logged, under the tag "UnityPlayer".
package com.unity3d.player;

import android.util.Log;

public final class UnityPlayer {
    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", "UnitySendMessage gameObject=" + gameObject + " method=" + method
                + " message=" + message);
    }
}
