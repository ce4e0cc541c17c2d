package com.common.android.analyticscenter.listener;

/**
 * Sends a message to a method of a Unity game object (UnityPlayer.UnitySendMessage for a Unity caller).
 */
public interface UnityMessageListener {
	public void sendMessage(String gameObjectName, String methodName, String message);
}
