// Stand-in for AdColony SDK (com.adcolony.sdk.AdColonyInterstitial): a plain full-screen video ad
// that closes on a tap (counting as watched) or by itself after 5 s.
package com.adcolony.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdColonyInterstitial {

    private final Activity mActivity;
    private final String mZoneId;
    private final AdColonyInterstitialListener mListener;
    private Dialog mDialog;
    private boolean mUsed;

    AdColonyInterstitial(Activity activity, String zoneId, AdColonyInterstitialListener listener) {
        mActivity = activity;
        mZoneId = zoneId;
        mListener = listener;
    }

    /**
     * Shows a text dialog instead of a video; every dismissal, by tap or after 5 s, reports a
     * successful reward, unlike the real SDK.
     */
    public boolean show() {
        if (mUsed || mActivity.isFinishing()) {
            return false;
        }
        mUsed = true;
        TextView view = new TextView(mActivity);
        view.setText("AdColony video ad (" + mZoneId + ")\nTap to close");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        mDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(view);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (AdColony.sRewardListener != null) {
                    AdColony.sRewardListener.onReward(new AdColonyReward(mZoneId, true));
                }
                mListener.onClosed(AdColonyInterstitial.this);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
            }
        }, 5000);
        mDialog.show();
        mListener.onOpened(this);
        return true;
    }

    /**
     * Never expires in this stub; real AdColony ads can expire and report it through onExpiring.
     */
    public boolean isExpired() {
        return false;
    }

    public boolean destroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        return true;
    }
}
