package com.common.android.analyticscenter.utils;

/**
 * Listener type for the device's unique id (advertising id) lookup, held by Analytics.
 */
public interface AndroidUUIDListener {
}
