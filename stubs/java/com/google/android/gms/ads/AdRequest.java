// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): network extras are kept, not sent.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    final Bundle mExtras;

    AdRequest(Bundle extras) {
        mExtras = extras;
    }

    public static final class Builder {

        private final Bundle mExtras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mExtras.putBundle(adapterClass.getName(), extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mExtras);
        }
    }
}
