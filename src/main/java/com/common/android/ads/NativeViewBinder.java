package com.common.android.ads;

/**
 * The view ids of a caller's native ad layout; -1 leaves a view unbound.
 */
public class NativeViewBinder {
	public int titleId = -1;
	public int textId = -1;
	public int callToActionId = -1;
	public int mainImageId = -1;
	public int mediaLayoutId = -1;
	public int iconImageId = -1;
	public int privacyInformationIconImageId = -1;
}
