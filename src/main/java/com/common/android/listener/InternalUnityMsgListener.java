package com.common.android.listener;

/**
 * Sends a message of the internal interface (share results) to a Unity game object.
 */
public interface InternalUnityMsgListener {
	public void sendMessage(String gameObjectName, String methodName, String message);
}
