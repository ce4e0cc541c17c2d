/*
 * Wraps android.util.Log so that debug, info, warning and error messages are written only when the
 * app's DebugMode manifest meta-data reads "true". isDebug rereads that flag through
 * AdsTools.getMetaData on every call, and a null context turns logging off.
 */
package com.common.android.ads.tools;

import android.content.Context;
import android.util.Log;

public class AdsLog {

  public static void d(Context ctx, String tag, String msg) {
    if (isDebug(ctx)) {
      Log.d(tag, msg);
    }
  }

  public static void i(Context ctx, String tag, String msg) {
    if (isDebug(ctx)) {
      Log.i(tag, msg);
    }
  }

  public static void w(Context ctx, String tag, String msg) {
    if (isDebug(ctx)) {
      Log.w(tag, msg);
    }
  }

  public static void e(Context ctx, String tag, String msg) {
    if (isDebug(ctx)) {
      Log.e(tag, msg);
    }
  }

  public static boolean isDebug(Context ctx) {
    return ctx != null && "true".equals(AdsTools.getMetaData(ctx, "DebugMode"));
  }

}
