/*
 * Callbacks for the more-games panel: icon downloaded, panel shown, panel gone.
 */
package com.common.android.moregame;

public interface MoreGameListener {
	public void onMoreGameIconDowloaded();

	public void onMoreGameDidAppeared();

	public void onMoreGameDidDisappeared();
}
