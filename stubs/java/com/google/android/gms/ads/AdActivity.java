// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdActivity): the plain full-screen ad of an
// interstitial or rewarded ad; it closes on a tap or by itself after 5 s.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdActivity extends Activity {

    interface Callback {
        void onOpened();

        void onClosed();
    }

    private static Callback sPending;
    private Callback mCallback;

    static void start(Context context, String adUnitId, Callback callback) {
        sPending = callback;
        context.startActivity(new Intent(context, AdActivity.class)
                .putExtra("adUnitId", adUnitId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = sPending;
        sPending = null;
        TextView ad = new TextView(this);
        ad.setText("Ad " + getIntent().getStringExtra("adUnitId") + "\nTap to close");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This stub closes the ad by itself after 5 seconds; a real full-screen ad stays up until
        // the user closes it.
        ad.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
        setContentView(ad);
        if (mCallback != null) {
            mCallback.onOpened();
        }
    }

    @Override
    public void finish() {
        super.finish();
        Callback callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onClosed();
        }
    }
}
