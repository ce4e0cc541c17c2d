// Stand-in for the Chartboost adapter of AdMob mediation (com.google.ads.mediation.chartboost).
package com.google.ads.mediation.chartboost;

import android.os.Bundle;

public class ChartboostAdapter {

    public static class ChartboostExtrasBundleBuilder {

        public Bundle build() {
            return new Bundle();
        }
    }
}
