// Stand-in for Google Mobile Ads (com.google.android.gms.ads.doubleclick.PublisherAdRequest): the
// custom targeting is kept, not sent.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

public final class PublisherAdRequest {

    private final Bundle mCustomTargeting;

    PublisherAdRequest(Bundle customTargeting) {
        mCustomTargeting = customTargeting;
    }

    public static final class Builder {

        private final Bundle mCustomTargeting = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            mCustomTargeting.putString(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(mCustomTargeting);
        }
    }
}
