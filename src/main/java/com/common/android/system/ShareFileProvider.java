package com.common.android.system;

import android.support.v4.content.FileProvider;

/** the SDK's own provider of the files it shares, beside the app's FileProvider */
public class ShareFileProvider extends FileProvider {
}
