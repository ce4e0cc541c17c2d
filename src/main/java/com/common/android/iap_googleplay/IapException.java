package com.common.android.iap_googleplay;

import com.common.android.iap.IapResult;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IapException has associated with it an IapResult (an error).
 * To get the IAP result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IapException extends Exception {
    IapResult mResult;

    public IapException(IapResult r) {
        this(r, null);
    }

    public IapException(int response, String message) {
        this(new IapResult(response, message));
    }

    public IapException(IapResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IapException(int response, String message, Exception cause) {
        this(new IapResult(response, message), cause);
    }

    /** Returns the IAP result (error) that this exception signals. */
    public IapResult getResult() { return mResult; }
}
