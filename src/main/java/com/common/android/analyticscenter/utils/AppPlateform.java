package com.common.android.analyticscenter.utils;

/**
 * The kind of caller that uses the SDK: 1 a native Android app, 2 a Cocos2d-x game, 4 a Unity3D game.
 */
public class AppPlateform {
	public static final int ANDROID = 1;
	public static final int COCOS2DX = 2;
	public static final int UNITY3D = 4;

	private static int plateform = ANDROID;

	public static void setPlateform(int plateform) {
		AppPlateform.plateform = plateform;
	}

	public static int getPlateform() {
		return plateform;
	}

	public static boolean isAndroid() {
		return plateform == ANDROID;
	}

	public static boolean isCocos2dx() {
		return plateform == COCOS2DX;
	}

	public static boolean isUnity3D() {
		return plateform == UNITY3D;
	}
}
