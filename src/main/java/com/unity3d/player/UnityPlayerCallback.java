/*
 * Holds a Unity game object name and method name, which the setters can replace, and sends each
 * string passed to invoke to that pair through UnityPlayer.UnitySendMessage.
 */
package com.unity3d.player;

/**
 * Sends a message to one method of one Unity game object.
 */
public class UnityPlayerCallback {
    private String objectName;
    private String methodName;

    public UnityPlayerCallback(String objectName, String methodName) {
        this.objectName = objectName;
        this.methodName = methodName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void invoke(String msg) {
        UnityPlayer.UnitySendMessage(objectName, methodName, msg);
    }
}
