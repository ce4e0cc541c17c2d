package com.common.android.iap;

/**
 * The outcome of a billing call: a response code (0 is success, see ResponseCode) and a message.
 */
public class IapResult {
	int mResponse;
	String mMessage;

	public IapResult(int response, String message) {
		mResponse = response;
		if (message == null || message.trim().length() == 0) {
			mMessage = ResponseCode.getMessage(response);
		} else {
			mMessage = message + " (response: " + ResponseCode.getMessage(response) + ")";
		}
	}

	public int getResponse() { return mResponse; }

	public String getMessage() { return mMessage; }

	public boolean isSuccess() { return mResponse == 0; }
}
