/*
 * Connects the more-games component to native code: setup creates one instance, which acts as its
 * own listener and forwards icon-download, appear and disappear events to native methods. Every
 * native call catches UnsatisfiedLinkError, so events are silently dropped when the native library
 * is not loaded. getInstance returns null until setup has run.
 */
package com.common.android.moregame;

import android.content.Context;
import android.util.Log;

public class MoreGamesJni extends MoreGames implements MoreGameListener{
	private static final String TAG = "MoreGamesJni";
	public static final String EVENT_MOREGAME = "more_game_served";
	
	public static void setup(Context context, int platform){
		// The platform is stored on every call, even when the instance already exists, so a repeat
		// call changes only the platform.
		mPlatform = platform;
		
		if(instance == null){
			instance = new MoreGamesJni(context);//instance init at here, we can set listener.
		}
	}
	
	/**
	 * Get instance which is inherited from MoreGames.
	 * At the beginning must call setup at first, or it will get null instance.
	 * @see #setup(Context, int)
	 */
	public static MoreGamesJni getInstance(){
		if(instance == null){
			Log.i(TAG, "more game JNI instance has not initialized, please call MoreGamesJni.setup(context) at first");
		}

		return (MoreGamesJni)instance;
	}
	
	private MoreGamesJni(Context context) {
		super(context);
		// Acting as its own listener lets the overrides below relay each event to the native side.
		setListener(this);
		try	{
			nativeInit();
		}catch(UnsatisfiedLinkError e){
			
		}
	}
	private MoreGamesJni(Context context, int platform) {
		super(context, platform);
		setListener(this);
		try	{
			nativeInit();
		}catch(UnsatisfiedLinkError e){
			
		}
	}

	@Override
	public void onMoreGameIconDowloaded(){
		try	{
			nativeMoreGamesIconDownloaded();
		}catch(UnsatisfiedLinkError e){
			
		}
	}

	@Override
	public void onMoreGameDidAppeared() {
		Log.d(TAG, "onMoreGameDidAppeared");
		try	{
			
			nativeMoreGamesDidAppeared();
		}catch(UnsatisfiedLinkError e){
		}
	}

	@Override
	public void onMoreGameDidDisappeared() {
		Log.d(TAG, "onMoreGameDidDisappeared");
		try	{
			nativeMoreGamesDidDisappeared();
		}catch(UnsatisfiedLinkError e){
			
		}
	}
	
	public native void nativeInit();
	public native void nativeMoreGamesIconDownloaded();
	public native void nativeMoreGamesDidAppeared();
	public native void nativeMoreGamesDidDisappeared();
}
