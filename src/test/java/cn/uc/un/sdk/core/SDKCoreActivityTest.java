/*
 * Drives SDKCoreActivity under Robolectric and checks its web view setup, top bar, back handling,
 * downloads and JavaScript bridge through the shadows of WebView, ConnectivityManager,
 * DownloadManager, Toast and the main looper. Each test builds fresh activities with open. The
 * static AppContext fields carry state from one activity to the next. LogUploadTest reuses open
 * and idle.
 */
package cn.uc.un.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.AppContext;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDKCoreActivityTest {
    /**
     * These URLs are only recorded by the shadow WebView, never fetched. The bridge test answers
     * calls from PAGE's origin.
     */
    static final String PAGE = "http://localhost:8080/page.html";
    static final String NEXT_PAGE = "http://localhost:8080/next.html";

    static SDKCoreActivity open() {
        return Robolectric.buildActivity(SDKCoreActivity.class).setup().get();
    }

    @Before
    public void startFromDefaultPage() {
        // An open loads lastWebUrl when it is set, so a URL left by an earlier test would change
        // the page that loads.
        AppContext.lastWebUrl = null;
    }

    @Test
    public void openingShowsSettingsTitleAndLoadsWebDomain() {
        SDKCoreActivity activity = open();
        assertEquals(AppCommonConfig.getTitle(), activity.titleView.getText().toString());
        assertEquals(AppCommonConfig.getSdkWebDomain(), shadowOf(activity.webView).getLastLoadedUrl());
        // A fixed suffix is appended to the WebView's default user agent.
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith(" UGameUNSDK/1.0"));
    }

    @Test
    public void cacheModeFollowsActiveNetwork() {
        // Robolectric starts with a connected active network, which gives LOAD_DEFAULT. The mode
        // is chosen at open, so only a freshly opened activity shows the change.
        assertEquals(WebSettings.LOAD_DEFAULT, open().webView.getSettings().getCacheMode());
        connectivity().setActiveNetworkInfo(null);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, open().webView.getSettings().getCacheMode());
    }

    @Test
    public void pageStartToastsOnlyWithoutNetwork() {
        SDKCoreActivity activity = open();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // With the default connected network no toast appears. Once every network is removed, the
        // same call shows the no-network toast.
        client.onPageStarted(activity.webView, PAGE, null);
        assertEquals(0, ShadowToast.shownToastCount());
        connectivity().clearAllNetworks();
        client.onPageStarted(activity.webView, PAGE, null);
        assertEquals("亲,您的网络不太给力哟~请检查一下吧~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reopeningResumesLastVisitedPageUntilExit() {
        ActivityController<SDKCoreActivity> controller = Robolectric.buildActivity(SDKCoreActivity.class).setup();
        SDKCoreActivity activity = controller.get();
        // Reporting a visited page stores it. recreate() then rebuilds the activity, which loads
        // PAGE instead of the default domain.
        shadowOf(activity.webView).getWebViewClient().doUpdateVisitedHistory(activity.webView, PAGE, false);
        activity = controller.recreate().get();
        assertEquals(PAGE, shadowOf(activity.webView).getLastLoadedUrl());
        // Exiting forgets the page, so the next open loads sdkWebDomain again.
        activity.exitButton.performClick();
        assertEquals(AppCommonConfig.getSdkWebDomain(), shadowOf(open().webView).getLastLoadedUrl());
    }

    @Test
    public void backButtonGoesBackThenFinishes() {
        SDKCoreActivity activity = open();
        shadowOf(activity.webView).pushEntryToHistory(PAGE);
        shadowOf(activity.webView).pushEntryToHistory(NEXT_PAGE);
        shadowOf(activity.webView).getWebViewClient().doUpdateVisitedHistory(activity.webView, NEXT_PAGE, false);
        // With history PAGE then NEXT_PAGE, the first click goes back one entry. The second finds
        // no history, finishes the activity, and clears lastWebUrl and currentContext.
        activity.backButton.performClick();
        assertEquals(PAGE, activity.webView.getUrl());
        assertFalse(activity.isFinishing());
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
        assertNull(AppContext.lastWebUrl);
        assertNull(AppContext.currentContext);
    }

    @Test
    public void menuButtonTogglesExitDropDown() {
        SDKCoreActivity activity = open();
        activity.menuButton.performClick();
        assertTrue(activity.popupWindow.isShowing());
        assertSame(activity.popupWindow.getContentView(), activity.exitButton.getParent());
        activity.menuButton.performClick();
        assertFalse(activity.popupWindow.isShowing());
    }

    @Test
    public void pressedButtonsChangeColourAndStillClick() {
        SDKCoreActivity activity = open();
        // After each touch the looper is idled, so the click the view posts on ACTION_UP runs. The
        // menu button is rgb(71,71,71) while pressed and rgb(41,41,41) after release; the exit
        // button is LTGRAY, then rgb(60,60,60). Releasing still opens the popup and finishes the
        // activity.
        touch(activity.menuButton, MotionEvent.ACTION_DOWN);
        assertEquals(Color.rgb(71, 71, 71), colour(activity.menuButton));
        touch(activity.menuButton, MotionEvent.ACTION_UP);
        assertEquals(Color.rgb(41, 41, 41), colour(activity.menuButton));
        assertTrue(activity.popupWindow.isShowing());
        touch(activity.exitButton, MotionEvent.ACTION_DOWN);
        assertEquals(Color.LTGRAY, colour(activity.exitButton));
        touch(activity.exitButton, MotionEvent.ACTION_UP);
        assertEquals(Color.rgb(60, 60, 60), colour(activity.exitButton));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(instrumentedPackages = "cn.uc.un.sdk.core") // its System.currentTimeMillis() follows the test's clock
    public void backKeyGoesBackThenExitsOnQuickSecondPress() {
        // The first press goes back and returns true. The second press, with no history left,
        // returns false and shows the press-again toast. A third press 1000 ms later only repeats
        // the toast, and a fourth 500 ms after that finishes the activity. So a gap of 500 ms
        // falls within the exit window and a gap of 1000 ms does not.
        SDKCoreActivity activity = open();
        shadowOf(activity.webView).pushEntryToHistory(PAGE);
        shadowOf(activity.webView).pushEntryToHistory(NEXT_PAGE);
        assertTrue(pressBack(activity));
        assertEquals(PAGE, activity.webView.getUrl());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(pressBack(activity));
        assertEquals("再按一次可以退出应用", ShadowToast.getTextOfLatestToast());
        idle(1000);
        pressBack(activity);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        idle(500);
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadIsQueuedOnlyWithStorageMounted() {
        SDKCoreActivity activity = open();
        DownloadListener listener = shadowOf(activity.webView).getDownloadListener();
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // With storage unmounted there is a toast and no request. Once mounted, the toast names
        // the file, taken from the URL's last segment, and one request saves it to the app's
        // external Downloads directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        listener.onDownloadStart("http://localhost:8080/files/game1.apk", "", "", "", 100);
        assertEquals("您的存储卡处于不可用状态,请检查", ShadowToast.getTextOfLatestToast());
        assertEquals(0, manager.getRequestCount());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        listener.onDownloadStart("http://localhost:8080/files/game2.apk", "", "", "", 100);
        assertEquals("即将开始下载游戏哦 game2.apk", ShadowToast.getTextOfLatestToast());
        assertEquals(1, manager.getRequestCount());
        File expected = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game2.apk");
        assertEquals(Uri.fromFile(expected), shadowOf(manager.getRequest(0)).getDestination());
    }

    @Test
    public void linksLoadInPlaceAndProgressBarFollowsPage() {
        SDKCoreActivity activity = open();
        // Returning true tells the WebView that the activity handled the link, and the activity
        // loads it into the same view.
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, PAGE));
        assertEquals(PAGE, shadowOf(activity.webView).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        ProgressBar bar = activity.webView.getProgressBar();
        // Progress 100 hides the bar, while a lower value such as 40 shows the bar at that value.
        chrome.onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        // The bar's absolute y follows the vertical scroll offset.
        activity.webView.scrollTo(0, 300);
        assertEquals(300, ((AbsoluteLayout.LayoutParams) bar.getLayoutParams()).y);
    }

    @Test
    public void jsBridgeAnswersWhitelistedCalls() {
        SDKCoreActivity activity = open();
        // Messages take the form ucjs:name:args(value) and reach the bridge through onJsPrompt.
        // SVTL with a value sets the title. A message without args( is answered with null and
        // changes nothing. The value empty restores the settings' title.
        prompt(activity, "ucjs:SVTL:args(活动页)");
        assertEquals("活动页", activity.titleView.getText().toString());
        assertNull(prompt(activity, "ucjs:SVTL:(x)"));
        assertEquals("活动页", activity.titleView.getText().toString());
        prompt(activity, "ucjs:SVTL:args(empty)");
        assertEquals(AppCommonConfig.getTitle(), activity.titleView.getText().toString());
        // CHID and GTSI answer with the configured values, and EXEC gets an empty string. A call
        // from another origin (port 8081) gets null.
        assertEquals(AppCommonConfig.getChannelId(), prompt(activity, "ucjs:CHID:args()"));
        assertEquals(AppCommonConfig.getSi(), prompt(activity, "ucjs:GTSI:args()"));
        assertEquals("", prompt(activity, "ucjs:EXEC:args(rm)"));
        assertNull(prompt(activity, "http://localhost:8081/page.html", "ucjs:CHID:args()"));
    }

    @Test
    public void topBarFollowsScreenSizeAndOrientation() {
        // The expected height and text size are pixels, so they depend on the pixel size noted on
        // the right and on orientation. The back button's parent is the top bar.
        assertTopBar("w360dp-h640dp-port-hdpi", 68, 34);       // 540 x 960
        assertTopBar("w360dp-h640dp-port-xxxhdpi", 182, 79);   // 1440 x 2560
        assertTopBar("w640dp-h360dp-land-xxhdpi", 140, 73);    // 1920 x 1080
        assertTopBar("w640dp-h360dp-land-xxxhdpi", 136, 98);   // 2560 x 1440
    }

    private static void assertTopBar(String qualifiers, int height, int backTextSize) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        SDKCoreActivity activity = open();
        assertEquals(height, ((View) activity.backButton.getParent()).getLayoutParams().height);
        assertEquals(backTextSize, activity.backButton.getTextSize(), 0);
    }

    private static String prompt(SDKCoreActivity activity, String message) {
        return prompt(activity, PAGE, message);
    }

    /** Calls the bridge as the page at url does through prompt(); returns the answer, or "unanswered". */
    private static String prompt(SDKCoreActivity activity, String url, String message) {
        // The sentinel tells a prompt the bridge never completed apart from one completed with
        // null.
        String[] answer = {"unanswered"};
        // The receiver runs when the bridge confirms or cancels the result, and copies out its
        // string.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        shadowOf(activity.webView).getWebChromeClient().onJsPrompt(activity.webView, url, message, "", result);
        return answer[0];
    }

    private static boolean pressBack(SDKCoreActivity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        idle(0);
    }

    private static int colour(View view) {
        // The test assumes plain colour backgrounds, since any other drawable fails this cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock and runs the messages due by then, including the
        // delayed log checks that LogUploadTest relies on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    }
}
