/*
 * Shows a web page inside a custom title bar as the SDK's main screen. onCreate records this
 * activity in the shared AppContext, then createContentView builds the title bar, popup menu and
 * web view, stores them in public fields and binds the listener classes, which reach those same
 * fields through their reference to this activity. The web view loads the last visited URL if one
 * is stored, otherwise the configured default address. The hardware Back key walks the page
 * history first and, once it is empty, needs a second press within 800 ms to finish.
 */
package cn.uc.un.sdk.core;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.log.LogType;
import cn.uc.un.sdk.common.log.SDKLogUploader;
import cn.uc.un.sdk.common.log.SDKLogger;
import cn.uc.un.sdk.common.schedule.ScheduleLogUploader;
import cn.uc.un.sdk.common.util.APNUtil;
import cn.uc.un.sdk.common.util.StringUtil;
import cn.uc.un.sdk.core.chrome.NetworkWebViewClient;
import cn.uc.un.sdk.core.chrome.ProgressChromeClient;
import cn.uc.un.sdk.core.progress.ProgressWebView;

import java.util.HashMap;

/**
 * 
 * 文件名: SDKCoreActivity.java
 * 描述:  SDK的主控制器
 */
public class SDKCoreActivity extends Activity {
    /**日志标识*/
    static String logTag = SDKCoreActivity.class.getSimpleName();

    public static boolean sdkReady = true;

    /**上下文*/
    private Context context = null;

    /**下拉菜单*/
    public PopupWindow popupWindow = null;

    /**顶部标题栏*/
    public TextView titleView = null;

    /**webview视图*/
    public ProgressWebView webView = null;

    /**返回按钮*/
    public Button backButton = null;

    /**菜单按钮*/
    public Button menuButton = null;

    /**退出按钮*/
    public Button exitButton = null;

    /**备用按钮（没用上）*/
    public Button spareButton = null;

    /**menu框的分割线*/
    public TextView dividerView = null;

    /**返回按钮右侧的竖直分割线*/
    public TextView verticalDividerView = null;

    /**用于判断双击返回的第一次返回毫秒数*/
    public long firstBackPressTime = 0;

    /**用于判断双击返回的第二次返回毫秒数*/
    public long secondBackPressTime = 0;

    /**系统下载器*/
    DownloadManager downloadManager = null;

    /**从网址创建文件名称*/
    static String getFileNameFromUrl(String url) {
        String name;
        try {
            name = url.substring(url.lastIndexOf("/") + 1);
        } catch (Exception e) {
            SDKLogger.error(logTag, "getNameFromUrl",
                    "excepiton", e.getMessage(), e,
                    102);
            // Only a failing substring, such as on a null URL, reaches this fallback name.
            name = "game.apk";
        }
        return name;
    }

    /**绑定用户操作，actvity*/
    private void bindButtonListeners(Activity activity) {
        // Each listener gets this activity so it can reach the web view and popup window at click
        // time, and the click listeners also get the activity they finish; the buttons must
        // already exist. Both bar buttons share one touch feedback class, while the exit button
        // has its own.
        backButton.setOnClickListener(new BackButtonClickListener(this,
                activity));
        backButton.setOnTouchListener(new ButtonTouchListener(this));
        menuButton.setOnClickListener(new PopupToggleClickListener(this));
        menuButton.setOnTouchListener(new ButtonTouchListener(this));
        exitButton.setOnClickListener(new CloseButtonClickListener(this,
                activity));
        exitButton.setOnTouchListener(new ExitButtonTouchListener(this));

    }

    /**初始化downloadManager*/
    void initDownloadManager(Activity activity) {
        // Looks up the system download service once and keeps it for later calls; a failed lookup
        // is only logged and leaves the field null.
        try {
            if (downloadManager == null) {
                downloadManager = (DownloadManager) activity
                        .getSystemService(Context.DOWNLOAD_SERVICE);
            }
        } catch (Exception e) {
            SDKLogger.error(logTag, "initDownloadManager",
                    "excepiton", e.getMessage(), e,
                    102);
        }
    }

    /**创建contentView视图
     * @return 返回一个包含控件的hashMap
     */
    public HashMap createContentView(Activity activity) {
        Log.i("SDK Version:", Build.VERSION.SDK);
        // Orientation is read once and selects the sizing rules below.
        int orientation = activity.getResources().getConfiguration().orientation;
        HashMap viewsMap = new HashMap(2); // 用于保存contentView的控件，提供调用该方法的后续代码处理控件

        // Stored for onKeyDown, which shows its hint toast with this context and finishes it on a
        // double Back press.
        this.context = activity;

        // 壳窗口内容视图
        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);

        int width = 0;
        int height = 0;
        int contentWidth = 0; // 用于计算字体大小和边距的宽度
        int topBarHeight = 0;

        // 计算和设定壳窗口布局
        // 获取窗口大小
        WindowManager windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        // Sizes are raw pixels of the default display; height feeds the bar height and width the
        // content width.
        height = windowManager.getDefaultDisplay().getHeight();
        width = windowManager.getDefaultDisplay().getWidth();
        // 竖屏
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: wide screens are scaled down, so 1440 gives 1028, and results under 600
            // shrink further, so 480 gives 400; the bar takes one fourteenth of the height, 2560
            // giving 182.
            if (width > 1080) {
                contentWidth = (int) (width / 1.4);
            } else {
                contentWidth = width;
            }
            if (contentWidth < 600) {
                contentWidth = (int) (contentWidth / 1.2);
            }
            topBarHeight = height / 14;

        }
        // 横屏
        else {
            // Landscape: the bar starts at one seventh of the height; above 200 it is divided by
            // 1.5, otherwise on screens wider than 1000 by 1.1, so 1080 by 1920 gives 154 then
            // 140, and the content width 1920 / 1.3 is 1476.
            topBarHeight = height / 7;
            if (topBarHeight > 200) {
                topBarHeight = (int) (topBarHeight / 1.5);
            } else if (width > 1000) {
                topBarHeight = (int) (topBarHeight / 1.1);
            }
            contentWidth = (int) (width / 1.3);

        }

        // top bar
        RelativeLayout topBar = new RelativeLayout(activity);
        // Same grey as the buttons and the release shade in ButtonTouchListener, so the buttons
        // blend into the bar.
        topBar.setBackgroundColor(Color.rgb(41, 41, 41));
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        topBarParams.height = topBarHeight;
        topBar.setLayoutParams(topBarParams);

        // back button
        backButton = new Button(activity);
        backButton.setText(" \u2190  ");
        backButton.setBackgroundColor(Color.rgb(41, 41, 41));
        backButton.setTextColor(Color.WHITE);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            // The size is in pixels, so it follows contentWidth. For example, 720 / 13 gives 55
            // px; in landscape, 1476 / 20 gives 73 px.
            backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentWidth / 13);
        } else {

            backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentWidth / 20);
        }
        backButton.setPadding(3, 0, 0, 10);
        backButton.setGravity(Gravity.LEFT);
        backButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // Pinned left and as tall as the bar, so the whole left end of the bar is clickable.
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topBar.addView(backButton, backParams);

        // vertical divider
        verticalDividerView = new TextView(activity);
        verticalDividerView.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams verticalDividerParams = new RelativeLayout.LayoutParams(
                2, topBarHeight / 2);
        verticalDividerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The left margin places the line to the right of the back button: portrait 720 gives 720
        // / 7 - 3 = 99 px, widths of 1000 or more subtract 14 instead, and landscape 1476 gives
        // 147.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (width < 1000) {
                verticalDividerParams.setMargins(contentWidth / 7 - 3, 0, 0,
                        0);
            }else {
                verticalDividerParams.setMargins(contentWidth / 7 - 14, 0, 0,
                        0);
            }

        } else {
            verticalDividerParams.setMargins(contentWidth / 10, 0, 0, 0);
        }

        topBar.addView(verticalDividerView, verticalDividerParams);

        // title
        titleView = new TextView(activity);
        titleView.setText(AppCommonConfig.getTitle());
        titleView.setTextColor(Color.WHITE);
        // Size 17 is in scaled units, unlike the pixel sizes of the bar buttons, so it does not
        // follow the content width.
        titleView.setTextSize(17);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.TRUE);
        titleParams.setMargins(0, 20, 0, 0);
        topBar.addView(titleView, titleParams);

        // menu button
        menuButton = new Button(activity);
        menuButton.setText(" \u2507   ");
        menuButton.setBackgroundColor(Color.rgb(41, 41, 41));
        menuButton.setTextColor(Color.WHITE);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Smaller than the back arrow: 720 / 21 gives 34 px in portrait and 1476 / 30 gives 49
            // in landscape.
            menuButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentWidth / 21);
        } else {

            menuButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentWidth / 30);
        }
        menuButton.setGravity(Gravity.RIGHT);
        menuButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Top margin only in portrait: 8 px below width 600, otherwise 13; landscape keeps
            // none.
            if (width < 600) {
                btnParams.setMargins(0, 8, 0, 0);
            } else {
                btnParams.setMargins(0, 13, 0, 0);
            }
        }
        // Right edge of the bar; PopupToggleClickListener shows the menu below this button.
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        topBar.addView(menuButton, btnParams);

        // menu视图
        LinearLayout menuLayout = new LinearLayout(activity);
        menuLayout.setOrientation(LinearLayout.VERTICAL);

        // 菜单分割标题
        dividerView = new TextView(activity);
        dividerView.setBackgroundColor(Color.BLACK);
        dividerView.setText("_____________");
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, 1);
        dividerView.setLayoutParams(dividerParams);
        menuLayout.addView(dividerView);

        // exit menu
        exitButton = new Button(activity);
        exitButton.setText(" \u2715  退出 ");
        exitButton.setTextSize(15);
        // Grey 60 matches the release shade in ExitButtonTouchListener.
        exitButton.setBackgroundColor(Color.rgb(60, 60, 60));
        exitButton.setTextColor(Color.WHITE);
        exitButton.setGravity(Gravity.CENTER);
        menuLayout.addView(exitButton);

        // The menu lives in a popup window rather than in the layout, so it appears only when
        // PopupToggleClickListener drops it below the menu button.
        popupWindow = new PopupWindow(menuLayout,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup, or Back, dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // 绑定用户操作事件
        bindButtonListeners(activity);

        contentLayout.addView(topBar);

        // 内容视图

        webView = new ProgressWebView(activity);

        // The chrome client gets the web view's progress bar and the title view; the web view
        // client gets this activity and the host activity.
        ProgressChromeClient progressWebChromeClient = new ProgressChromeClient(
                webView.getProgressBar());
        progressWebChromeClient.setTitleView(titleView);
        WebSettings ws = webView.getSettings();
        webView.setWebViewClient(new NetworkWebViewClient(this,
                activity));
        webView.setWebChromeClient(progressWebChromeClient);
        ws.setJavaScriptEnabled(true);
        ws.setRenderPriority(RenderPriority.HIGH);
        // Online, the cache follows normal HTTP rules; offline, cached copies are used even when
        // stale and the network is tried only if nothing is cached.
        if (APNUtil.isActiveNetworkAvailable(activity)) {
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        ws.setDomStorageEnabled(true); // 开启dom缓存
        ws.setDatabaseEnabled(true);
        ws.setUserAgentString(ws.getUserAgentString()
                + " UGameUNSDK/1.0"); // 在UA中添加 UGameUNSDK/1.0 标识

        // Downloads go to DownloadStartListener, which uses this activity's download manager.
        webView.setDownloadListener(new DownloadStartListener(this, activity));

        if (!StringUtil.isEmpty(AppContext.lastWebUrl)) // 如果重新开启sdk
                                                        // activity，且存在上一次访问过的url，则使用，否则打开默认url
        {
            webView.loadUrl(AppContext.lastWebUrl);
        } else {
            webView.loadUrl(AppCommonConfig.getSdkWebDomain()); // 否则进行加载默认url
        }

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        contentLayout.addView(webView, webViewParams);

        // Callers read the views by these two keys; onCreate uses only the layout.
        viewsMap.put("layout", contentLayout);
        viewsMap.put("webview", webView);

        // A failure in stat upload or scheduling is only logged, so the view map is still
        // returned.
        try {
            // 记录启动sdk的操作
            SDKLogUploader.uploadRealtimeStat("open");
            // 如果初始化失败，立即上传报错信息
            if (!AppContext.isSDKInit) {
                SDKLogUploader.uploadLogToServer(LogType.CRASH);
            }

            ScheduleLogUploader.sheduleTask();// 定时检查日志文件

        } catch (Exception e) {
            Log.e("SDKCore:", "调用定时任务失败");
        }

        return viewsMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sdkReady = true;
        AppCommonConfig.getChannelId();
        // 保存上下文
        AppContext.currentContext = this;
        // This activity is recorded as both current and parent context; the close and back
        // listeners later clear the current one.
        AppContext.parentContext = this;
        AppContext.applicationContext = getApplicationContext();

        LinearLayout layout = (LinearLayout) createContentView(this).get(
                "layout");

        this.setContentView(layout);
        initDownloadManager(this);
        bindButtonListeners(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back key is handled, and only once the web view exists.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            // Back first walks the page history and consumes the key while a previous page exists.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                if (!webView.canGoBack()) {
                    // A first press older than 800 ms is forgotten, so the next press starts a new
                    // pair.
                    if (firstBackPressTime != 0) {
                        if (System.currentTimeMillis() - firstBackPressTime >= 800) {
                            firstBackPressTime = 0;
                        }
                    }
                    // First press of a pair: records the time and shows the hint instead of
                    // leaving.
                    if (firstBackPressTime == 0) {
                        firstBackPressTime = System.currentTimeMillis();
                        Toast.makeText(context, "再按一次可以退出应用", 20)
                                .show();
                    } else {
                        secondBackPressTime = System.currentTimeMillis();
                        // Example: a first press at 1000 ms and a second at 1500 ms give 500,
                        // within 800, so the activity finishes; a second press at 2000 ms is
                        // caught by the reset above and starts a new pair.
                        if ((secondBackPressTime - firstBackPressTime) <= 800) {
                            // 结束当前activity，回退到父activity
                            if (context instanceof Activity) {
                                // The stored URL is cleared first so a later launch opens the
                                // default address rather than this page.
                                AppContext.lastWebUrl = null;
                                ((Activity) context).finish();
                            }

                        } else {
                            firstBackPressTime = 0;
                        }
                    }
                }
            }
        }
        // Every path except going back in history returns false, leaving the key unconsumed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
