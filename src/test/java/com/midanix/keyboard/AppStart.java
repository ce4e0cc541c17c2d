/*
 * Runs the app's start under Robolectric: the target is the first LAUNCHER activity of the app's
 * package, or the class that the app.start system property names. A service target is set up
 * instead, and when it is an input method, its input view is shown in a plain activity's window.
 * An activity target starts a chain of up to four steps. Each step builds the activity from the
 * intent, idles the main looper, prints its texts, saves a picture of its window, ends any playing
 * video and takes the next activity started as the next intent. Pictures go to target/start as
 * stepN.png or service.png.
 */
package com.midanix.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (its host here), run by build/start.sh and not by the test
 * suite: launches the manifest's LAUNCHER activity (or the activity or service that -Dapp.start
 * names), lets the main looper run, prints the activity showing and the texts on its screen,
 * saves a PNG of its window under target/start/, and follows the activities it starts. A video
 * that plays is played to its end, as the device's media player would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // the system keeps the connectivity broadcast sticky: screens that wait for it get it
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // the stand-in theme package is installed, as on a device that has downloaded it
        installThemePackage(System.currentTimeMillis());
        // An empty app.start means the launcher activity.
        String target = System.getProperty("app.start", "");
        Intent intent;
        if (target.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // get(0) takes the first match, and it throws if the package declares no launcher
            // activity.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0).get(0);
            intent = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), target);
        }
        // The class is loaded to tell a service from an activity; a service target ends the run
        // once startService returns.
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        if (android.app.Service.class.isAssignableFrom(type)) {
            startService(type.asSubclass(android.app.Service.class));
            return;
        }
        // At most four activities are followed. The loop also stops when nothing new was started
        // or when the started intent has no explicit component.
        for (int step = 1; intent != null && step <= 4; step++) {
            Activity activity = Robolectric.buildActivity(
                    type.asSubclass(Activity.class), intent).setup().get();
            // Three seconds of main-looper time run before drawing, so delayed posts have run; the
            // second idle lets a finished video move the screen on and start the next activity.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            show(activity, activity.getWindow().getDecorView(), "step" + step);
            playVideosToEnd(activity.getWindow().getDecorView());
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                type = Class.forName(intent.getComponent().getClassName());
            } else {
                intent = null;
            }
        }
    }

    /** Installs the stand-in theme package (target/theme-package.apk, from stubs/theme-package). */
    public static void installThemePackage(long firstInstallTime) {
        String apk = new File("target/theme-package.apk").getAbsolutePath();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // getPackageArchiveInfo returns null when the APK is missing or unreadable, and the next
        // line then throws.
        PackageInfo info = pm.getPackageArchiveInfo(apk, PackageManager.GET_META_DATA);
        info.applicationInfo.sourceDir = apk;
        info.applicationInfo.publicSourceDir = apk;
        // Both source directories point at the APK path, and the first install time is the
        // caller's, before the shadow package manager installs the package.
        info.firstInstallTime = firstInstallTime;
        shadowOf(pm).installPackage(info);
    }

    private void startService(Class<? extends android.app.Service> type) throws Exception {
        // setupService creates the service and runs its onCreate before the input view is asked
        // for.
        android.app.Service service = Robolectric.setupService(type);
        System.out.println("Service running: " + type.getName());
        if (service instanceof android.inputmethodservice.InputMethodService) {
            // onCreateInputView is called directly, and the view is placed in a plain activity so
            // that it has a window to be laid out and drawn in.
            View input = ((android.inputmethodservice.InputMethodService) service).onCreateInputView();
            // the system shows the input view in a window of its own: an activity's window stands in
            Activity host = Robolectric.setupActivity(Activity.class);
            host.setContentView(input);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // No activity is passed, so the printed name and the file name are both "service".
            show(null, host.getWindow().getDecorView(), "service");
        }
    }

    private void show(Activity activity, View root, String name) throws Exception {
        // Prints the activity's class name, or the given name when activity is null, then every
        // non-empty visible text, then draws root into an ARGB_8888 bitmap saved as PNG.
        System.out.println("Showing: " + (activity != null ? activity.getClass().getName() : name));
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("  text: " + text);
        }
        // A root that was never laid out reports zero size, so 480 by 800 is used; createBitmap
        // rejects zero width or height.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getAbsolutePath());
    }

    private void collectTexts(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so the walk stops there. Texts are
        // gathered depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void playVideosToEnd(View view) {
        if (view instanceof VideoView) {
            MediaPlayer.OnCompletionListener listener =
                    shadowOf((VideoView) view).getOnCompletionListener();
            if (listener != null) {
                System.out.println("  video played to its end");
                listener.onCompletion(null);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                playVideosToEnd(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
