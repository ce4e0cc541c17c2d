package com.common.android.iap;

/**
 * Response codes of the purchase API: the store's billing codes (0-8), this SDK's own
 * (10 no network, 11 billing not set up) and the helper's errors (negative).
 */
public class ResponseCode {
	public static final int USER_CANCELED = 1;
	public static final int ERROR = 6;
	public static final int SETUP_NOT_FINISHED = 11;
	public static final int BAD_RESPONSE = -1002;
	public static final int VERIFICATION_FAILED = -1003;

	public static String getMessage(int code) {
		switch (code) {
		case 0: return "OK";
		case USER_CANCELED: return "User canceled";
		case 2: return "Service unavailable";
		case 3: return "Billing unavailable";
		case 4: return "Item unavailable";
		case 5: return "Developer error";
		case ERROR: return "Error";
		case 7: return "Item already owned";
		case 8: return "Item not owned";
		case 10: return "Network unavailable";
		case SETUP_NOT_FINISHED: return "Billing setup not finished";
		case BAD_RESPONSE: return "Bad response received";
		case VERIFICATION_FAILED: return "Purchase signature verification failed";
		default: return "Unknown response: " + code;
		}
	}
}
