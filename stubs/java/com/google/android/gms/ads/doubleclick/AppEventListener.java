// Stand-in for Google Mobile Ads (com.google.android.gms.ads.doubleclick.AppEventListener).
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {

    void onAppEvent(String name, String data);
}
