/*
 * Inserts GIF files into the editor the keyboard is serving, and keeps a cached list of GIF tags
 * that is refreshed at most once a day. commit first asks isCommitContentSupported, which uses
 * validatePackageName, whether the current editor accepts image/gif. If it does, doCommitContent
 * hands the file over as a FileProvider content URI; otherwise viewFile sends that URI to the
 * editor's own app with a view intent. requestGifTags fetches the tag JSON through Retrofit,
 * writeGifTags stores it in private shared preferences with a timestamp, and readGifTags turns it
 * into a title list headed by two fixed entries.
 */
package com.midanix.keyboard.util;

import android.app.AppOpsManager;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.velnenor.VelneNor;

import girly.keyboard.by.ticktock.R;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;

/**
 * Utility class for GIF insertion related features.
 */
public class GifUtil {

    private final static String TAG = "GifUtil";
    /**
     * FileProvider authority used to turn GIF files into content URIs; it has to match a provider
     * declared for the app, or FileProvider.getUriForFile fails.
     */
    private final static String AUTHORITY = "girly.keyboard.by.ticktock.inputcontent";
    private final static String MIME_TYPE_GIF = "image/gif";
    private final static String MIME_TYPE_PNG = "image/png";
    private final static String MIME_TYPE_WEBP = "image/webp";
    /**
     * Static Toast reused by viewFile, so repeated failures show the same toast again instead of
     * creating a new one each time.
     */
    private static Toast toast;
    /**
     * Shared-preferences file and keys: the raw tag string from the server, and the time in
     * milliseconds when it was saved, which requestGifTags uses to limit how often it fetches.
     */
    private final static String NAME_GIF_SP = "setting_gif";
    private final static String KEY_GIF_TAG = "tag";
    private final static String KEY_LAST_TIME = "last_query_time";

    /**
     * Retrofit service for the tag endpoint; the body is kept as a raw ResponseBody so it can be
     * stored as a string and parsed later by readGifTags.
     */
    public interface IGIF {
        @GET("/keyboard/giftag/")
        Observable<ResponseBody> request();
    }


    /**
     * IME app can call this method to examine if the host app claims support for
     * {@link InputConnectionCompat#commitContent(InputConnection, EditorInfo,
     * InputContentInfoCompat, int, Bundle)}.
     *
     * @return {@code true} if content of the given MIME type can be passed to the
     *     target application at {@code commitContent} call.
     */
    private static boolean isCommitContentSupported(
            @Nullable VelneNor ime, @NonNull String mimeType) {
        // A missing ime, editor info or input connection means nothing can be committed, so each
        // check returns false rather than throwing.
        if (ime == null) {
            return false;
        }

        final EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
        if (editorInfo == null) {
            return false;
        }

        final InputConnection ic = ime.getCurrentInputConnection();
        if (ic == null) {
            return false;
        }

        if (!validatePackageName(ime)) {
            return false;
        }

        final String[] mimeTypes =
                EditorInfoCompat.getContentMimeTypes(editorInfo);
        Log.d("GifDebug","editorInfor.privateImeOptions:" + editorInfo.privateImeOptions);
        Log.d("GifDebug","editorInfor.actionId:" + editorInfo.actionId);
        Log.d("GifDebug","editorInfor.actionLabel:" + editorInfo.actionLabel);
        Log.d("GifDebug","editorInfor.packageName:" + editorInfo.packageName);
        Log.d("GifDebug","editorInfor.fieldName:" + editorInfo.fieldName);
        Log.d("GifDebug","editorInfor.imeOptions:" + editorInfo.imeOptions);
        Log.d("GifDebug","editorInfor.inputType:" + editorInfo.inputType);
        Log.d("GifDebug","editorInfor.label:" + editorInfo.label);
        for(String type : mimeTypes){
            Log.d("GifDebug","editorInfor.contentMimeTypes:" + type);
        }
        Log.d("GifDebug","editorInfor.extras:" + editorInfo.extras);

        for (String mime : mimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, mime)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Make sure that a package name associated with a given {@link VelneNor} is
     * really owned by the caller of this IME.
     *
     * @param ime {@link VelneNor} that is requesting to call {@code commitContent} API.
     * @return {@code true} if the package name is valid and matches with the uid of the
     * current input binding.
     * {@code false} if the package name is {@code null}, invalid, and not matched with
     * the uid of the current input binding.
     */
    private static boolean validatePackageName(@Nullable VelneNor ime) {
        // The checks run in order: editor info, then package name, then, on releases before API
        // 23, whether the current binding's uid owns that package.
        final EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
        if (editorInfo == null) {
            Log.d(TAG,"editorInfo == null");
            return false;
        }

        final String packageName = editorInfo.packageName;
        if (packageName == null) {
            Log.d(TAG,"packageName == null");
            return false;
        }
        // From API 23 (M) the package name is accepted without comparing it to the binding uid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }

        final InputBinding inputBinding = ime.getCurrentInputBinding();
        if (inputBinding == null) {
            // Due to b.android.com/225029, it is possible that getCurrentInputBinding() returns
            // null even after onStartInputView() is called.
            Log.d(TAG, "inputBinding should not be null here. "
                    + "You are likely to be hitting b.android.com/225029");
            return false;
        }
        final int packageUid = inputBinding.getUid();
        // On API 19 to 22, AppOpsManager.checkPackage throws when the uid does not own the
        // package, so any exception here counts as a mismatch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AppOpsManager appOpsManager =
                    (AppOpsManager) ime.getSystemService(Context.APP_OPS_SERVICE);
            try {
                appOpsManager.checkPackage(packageUid, packageName);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        // Below API 19 the code lists every package that shares the uid and accepts only an exact
        // name match.
        final PackageManager packageManager = ime.getPackageManager();
        final String possiblePackageNames[] = packageManager.getPackagesForUid(packageUid);
        for (final String possiblePackageName : possiblePackageNames) {
            if (packageName.equals(possiblePackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Commits the given GIF file to the current input connection.
     *  @param ime {@link VelneNor} to be used for input content insertion.
     * @param contentDescription The description of the inserted content.
     * @param mimeType The MIME type of the content.
     * @param gifFile The content of the inserted GIF file.
     */
    private static void doCommitContent(@NonNull VelneNor ime, @NonNull String contentDescription,
                                 @NonNull String mimeType, @NonNull File gifFile) {
        // Read up front because the explicit permission grant below needs the editor's package
        // name.
        final EditorInfo editorInfo = ime.getCurrentInputEditorInfo();

        // Re-validate the package name before every commitContent API call.
        if (!validatePackageName(ime)) {
            return;
        }

        // Wraps the local file in a content URI under AUTHORITY, so the receiving app reads it
        // through the provider rather than by file path.
        final Uri contentUri = FileProvider.getUriForFile(ime, AUTHORITY, gifFile);

        // From API 25 (N_MR1) the read grant travels with commitContent as a flag. On older
        // releases the editor's package is granted read access directly and flag stays 0; a failed
        // grant is only logged, and the commit is still attempted.
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            flag |= InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        } else {
            try {
                ime.grantUriPermission(
                        editorInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                Log.d(TAG, "grantUriPermission failed packageName="
                        + editorInfo.packageName + " contentUri=" + contentUri, e);
            }
        }

        // linkUri is null, so only the file content and its single MIME type are offered.
        final InputContentInfoCompat inputContentInfo = new InputContentInfoCompat(
                contentUri,
                new ClipDescription(contentDescription, new String[]{mimeType}),
                null /* linkUri */);
        // The connection and editor info are fetched again rather than reused from the local
        // variable; the boolean result of commitContent is not checked.
        InputConnectionCompat.commitContent(
                ime.getCurrentInputConnection(), ime.getCurrentInputEditorInfo(), inputContentInfo,
                flag, null);
    }

    /**
     * Fallback for editors that do not accept GIF content: it opens the file in the editor's own
     * app through ACTION_VIEW, and setPackage restricts the intent to that package.
     */
    private static void viewFile(VelneNor ime, File gifFile) {
        final String packageName = ime.getCurrentInputEditorInfo().packageName;
        if (packageName == null) {
            return;
        }
        final Uri contentUri = FileProvider.getUriForFile(ime, AUTHORITY, gifFile);
        Log.d("GifDebug", "file:" + gifFile.getAbsolutePath());
        Log.d("GifDebug", "uri:" + contentUri.toString());
        final Intent intent = new Intent(Intent.ACTION_VIEW, contentUri);
        intent.setPackage(packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From API 24 (N) the read grant rides on the intent flag; earlier releases grant it to
        // the package directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            ime.grantUriPermission(
                    packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // queryIntentActivities decides the path. If the target package has no activity that can
        // view this URI, the user sees the not-supported toast instead of startActivity throwing
        // ActivityNotFoundException.
        PackageManager pm = ime.getPackageManager();
        List<android.content.pm.ResolveInfo>  activities =
                pm.queryIntentActivities(intent, 0);
        Log.d("GifDebug","activities.size = " + activities.size());
        boolean isIntentSafe = activities.size() > 0;
        if(isIntentSafe)
            ime.startActivity(intent);
                else {
            if(toast == null)
                toast = Toast.makeText(ime,R.string.hint_gif_insertion_not_support,Toast.LENGTH_SHORT);
            toast.show();
            Log.d("GifDebug", "No Activity found to view this file in " +  packageName);
        }
    }

    /**
     * Commits a GIF file through the given keyboard, or opens it in the target app
     * when the editor does not accept GIF content.
     *
     * @param ime {@link VelneNor} through which the content is committed.
     * @param gifFile The GIF file to insert.
     */
    static public void commit(VelneNor ime,File gifFile) {
                        // Only an editor that fails the support check reaches viewFile.
                        // doCommitContent re-checks the package name itself, so if that second
                        // check fails, nothing is inserted and no fallback runs.
                        if(isCommitContentSupported(ime,MIME_TYPE_GIF)) {
                            Log.d("GifDebug", "isCommitContentSupported true");
                            doCommitContent(ime,"A waving flag",MIME_TYPE_GIF,gifFile);
                        } else
                        viewFile(ime,gifFile);
                }


    /**
     * Reads this app's manifest meta-data string under the key shown. If the package lookup fails,
     * the stack trace is printed and the initial value is returned.
     */
    static public String getGiphyKey(Context context){
        String key = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
          key = appInfo.metaData.getString("Giphy key");
            Log.d("GifDebug","Giphy key loaded");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return key;
    }
/**
 * Copies src to dst in 4 KB chunks, and try-with-resources closes both streams. If src does not
 * exist, dst is left untouched; otherwise dst is created or overwritten. Any exception is caught
 * and printed, not rethrown.
 */
static public void copyGif(File src,File dst){
    //read this file into InputStream
    //write the inputStream to a FileOutputStream

    try {
        if(src.exists()) {
            try (InputStream inputStream = new FileInputStream(src);
                 OutputStream outputStream = new FileOutputStream(dst)) {

                int read = 0;
                byte[] bytes = new byte[1024 * 4];

                while ((read = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);
                }
            }
        }
    } catch (Exception e) {

        e.printStackTrace();

    }
}

/**
 * Saves the raw tag string and the current time in a single apply(). The timestamp that throttles
 * requestGifTags therefore moves only when tags are saved; apply writes to disk asynchronously.
 */
static public void writeGifTags(Context context, String tags){
        SharedPreferences preferences = context.getSharedPreferences(NAME_GIF_SP,Context.MODE_PRIVATE);
        long time = System.currentTimeMillis();
        Log.d("GifDebug", "time:" + time + "\nwriteGifTags:" + tags);
        preferences.edit().putString(KEY_GIF_TAG,tags).putLong(KEY_LAST_TIME,time).apply();


    }
/**
 * Builds the tag titles: index 0 is the recent title and index 1 the trending title, both from
 * resources, then each JSON array element in order. Example: stored ["cat","dog"] gives 4 entries
 * (recent, trending, cat, dog); with nothing stored, the default [] still yields the two fixed
 * titles.
 */
static public String[] readGifTags(Context context){
        SharedPreferences preferences = context.getSharedPreferences(NAME_GIF_SP,Context.MODE_PRIVATE);
        String tagString = preferences.getString(KEY_GIF_TAG,"[]");

            try {
                JSONArray ja = new JSONArray(tagString);
                String[] tags = new String[ja.length() + 2];
                for(int i = 0;i < tags.length;i ++){
                   if(i == 0)
                       tags[i] = context.getString(R.string.gif_title_recent);
                   else if(i == 1)
                       tags[i] = context.getString(R.string.gif_title_trending);
                    else
                       tags[i] = ja.get(i - 2).toString();
                    Log.d("GifDebug","tag " + i + " : " + tags[i]);
                }

                return tags;
            } catch (JSONException e) {
                Log.e("GifDebug", "readGifTags: " + e.getMessage());
                e.printStackTrace();


            }
            // Reached only when the stored string does not parse as a JSON array; the result is
            // then empty, without even the two fixed titles.
            return new String[]{};

}
/**
 * Returns 0 when tags were never saved, so the first requestGifTags call always passes the one-day
 * check.
 */
static public long readLastTime(Context context){
    SharedPreferences preferences = context.getSharedPreferences(NAME_GIF_SP,Context.MODE_PRIVATE);
    return preferences.getLong(KEY_LAST_TIME,0);
}
/**
 * Fetches at most once a day: it returns without a request if less than 24 hours have passed since
 * tags were last saved. Example: last save at 10:00 and a call at 09:00 the next day gives a
 * 23-hour gap and returns; a call at 10:00 or later fetches.
 */
static public void requestGifTags(final Context context){
    long currentTime = System.currentTimeMillis();
    long gapTime = TimeUnit.DAYS.toMillis(1);
    long lastTime = readLastTime(context);
    Log.d("GifDebug","requestGifTags: currentTime=" + currentTime + " ,lastTime=" + lastTime + " ,gapTime=" + gapTime);
    if(currentTime - lastTime < gapTime)
        return;
    Log.d("GifDebug", "requestGifTags begin =========>>");
    // A new Retrofit is built on each call. The RxJava2 adapter lets request() return an
    // Observable, and because no converter is added, the body stays a raw ResponseBody.
    Retrofit retrofit = new Retrofit.Builder().baseUrl("http://api.example")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();
    IGIF igif = retrofit.create(IGIF.class);
    // The request runs on a new thread, and both callbacks run there too, since nothing switches
    // schedulers. Success stores the body text, which also resets the daily timer. Failure is only
    // logged and leaves the timestamp unchanged, so the next call tries again.
    igif.request()
            .subscribeOn(Schedulers.newThread())
            .subscribe(new Consumer<ResponseBody>() {
                @Override
                public void accept(ResponseBody responseBody) throws Exception {
                    // string() reads the whole body at once; the text is stored unparsed.
                    String tags = responseBody.string();
                    writeGifTags(context, tags);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.e("GifDebug", "requestGifTags: " + throwable.getMessage());
                }
            });
}
}
