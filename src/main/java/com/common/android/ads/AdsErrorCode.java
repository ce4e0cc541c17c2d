/*
 * Reasons an ad request failed, each with a readable message.
 */
package com.common.android.ads;

public enum AdsErrorCode {
	NETWORK_INVALID_STATE("Network is not available or the ads are in an invalid state"),
	NETWORK_NO_FILL("No ads to show (no fill)"),
	UNSPECIFIED("Unspecified error"),
	VIDEO_PLAYBACK_ERROR("Video could not be played");

	private final String message;

	AdsErrorCode(String message) {
		this.message = message;
	}

	/**
	 * Gives, for example, "NETWORK_NO_FILL: No ads to show (no fill)".
	 */
	@Override
	public String toString() {
		return name() + ": " + message;
	}
}
