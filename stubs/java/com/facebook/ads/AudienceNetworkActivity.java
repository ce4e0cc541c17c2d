// Stand-in for Facebook Audience Network (com.facebook.ads.AudienceNetworkActivity): the plain
// full-screen interstitial; it closes on a tap or by itself after 5 s.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AudienceNetworkActivity extends Activity {

    private static InterstitialAd sPending;
    private InterstitialAd mAd;

    static void start(Context context, InterstitialAd ad) {
        sPending = ad;
        context.startActivity(new Intent(context, AudienceNetworkActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAd = sPending;
        sPending = null;
        TextView view = new TextView(this);
        view.setText("Ad " + (mAd != null ? mAd.getPlacementId() : "") + "\nTap to close");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This stub closes the ad by itself after 5 seconds; a real Audience Network interstitial
        // stays up until the user closes it.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
        setContentView(view);
        if (mAd != null) {
            mAd.onDisplayed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        InterstitialAd ad = mAd;
        mAd = null;
        if (ad != null) {
            ad.onDismissed();
        }
    }
}
