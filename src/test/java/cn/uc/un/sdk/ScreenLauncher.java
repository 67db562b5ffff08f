/*
 * Finds the launcher activity through the package manager, builds it with Robolectric's full
 * lifecycle, and prints the texts, URL and user agent it ends up with.
 */
package cn.uc.un.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import cn.uc.un.sdk.core.SDKCoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: does the Android launcher's part under Robolectric, which stands for the
 * device. It resolves the MAIN/LAUNCHER activity of cn.uc.un.sdk from the manifest, starts it and
 * prints what the screen shows. README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("cn.uc.un.sdk");
        // The query matches the MAIN/LAUNCHER filter declared in the manifest, and setting the
        // package limits the match to cn.uc.un.sdk's activities.
        ActivityInfo info = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
        // Setting the class makes the intent explicit, so the activity receives the intent a
        // launcher would send.
        launch.setClassName(info.packageName, info.name);
        // setup() drives create, start and resume, then makes the activity visible. The cast needs
        // the launcher activity to be SDKCoreActivity; otherwise a ClassCastException ends the
        // run.
        SDKCoreActivity screen = (SDKCoreActivity) Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();

        System.out.println("started:    " + info.name);
        System.out.println("title:      " + screen.titleView.getText());
        System.out.println("back:       " + screen.backButton.getText());
        System.out.println("menu:       " + screen.menuButton.getText());
        // The shadow only records load requests and fetches nothing, so this is the URL the
        // activity asked for.
        System.out.println("url:        " + shadowOf(screen.webView).getLastLoadedUrl());
        System.out.println("user agent: " + screen.webView.getSettings().getUserAgentString());
        // The "open" stat goes out on a background thread; this gives it time to reach the log server.
        Thread.sleep(1000);
    }
}
