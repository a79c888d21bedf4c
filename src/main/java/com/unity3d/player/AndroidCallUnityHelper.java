/*
 * Keeps a single shared UnityPlayerCallback, created by the first setCallParams call and
 * retargeted in place on later calls, and forwards string arguments to it.
 */
package com.unity3d.player;

public class AndroidCallUnityHelper {
    private static UnityPlayerCallback unityPlayerCallback;

    public static void setCallParams(String gameObject, String methodName) {
        if (unityPlayerCallback == null) {
            unityPlayerCallback = new UnityPlayerCallback(gameObject, methodName);
        } else {
            unityPlayerCallback.setMethodName(methodName);
            unityPlayerCallback.setObjectName(gameObject);
        }
    }

    /**
     * Does nothing until setCallParams has run once, because the callback is only created there.
     */
    public static void invokeMethod(String name) {
        if (unityPlayerCallback != null) {
            unityPlayerCallback.invoke(name);
        }
    }

    /**
     * Retargets the shared callback first, so later one-argument calls go to this object and
     * method too.
     */
    public static void invokeMethod(String gameObject, String methodName, String name) {
        setCallParams(gameObject, methodName);
        if (unityPlayerCallback != null) {
            unityPlayerCallback.invoke(name);
        }
    }
}
