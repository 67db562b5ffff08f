/*
 * Receives download requests from the web view and starts them. It refuses with a message when
 * external storage is not mounted; otherwise it shows the file name, then on Android 2.3 and later
 * queues the URL in the system download manager, obtained lazily through the SDK activity, and on
 * older versions hands the URL to any app that can view it. Failures in either path are logged
 * with code 102 and not rethrown.
 */
package cn.uc.un.sdk.core;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.widget.Toast;

import cn.uc.un.sdk.common.log.SDKLogger;
import cn.uc.un.sdk.common.util.FileUtil;

/**
 * 类名: DownloadStartListener.java
 * 描述: 处理Webview 内的下载事件
 * 功能: 提供下载webview内容
 */
final class DownloadStartListener implements DownloadListener {

    /** 宿主Activity*/
    final Activity hostActivity;

    /**sdkActicity*/
    final SDKCoreActivity webActivity;

    /**初始化构造函数*/
    DownloadStartListener(SDKCoreActivity sdkActivity, Activity activity) {
        this.webActivity = sdkActivity;
        this.hostActivity = activity;

    }

    /**开始下载webview内的文件，SDCard未被挂载时不能下载游戏
     *     @param url 下载地址
     */
    @Override
    public final void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
        // Checked first so neither download path starts without usable storage.
        if (!FileUtil.isSDCardMouted())// SDCard未被挂载，故不能下载游戏
        {
            Toast.makeText(hostActivity.getApplicationContext(),
                    "您的存储卡处于不可用状态,请检查", Toast.LENGTH_LONG).show();
            return;
        }

        Toast.makeText(
                hostActivity.getApplicationContext(),
                "即将开始下载游戏哦 " + SDKCoreActivity.getFileNameFromUrl(url),
                Toast.LENGTH_LONG).show();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)// 大于等于2.3，使用下载器下载
        {
            try {
                // Fetches the download manager only on first use; if that fails it stays null, so
                // enqueue throws and the catch below logs it.
                webActivity.initDownloadManager(hostActivity);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, "/");
                request.setDescription("Download");
                request.setVisibleInDownloadsUi(true);
                // The file is named after the last path segment of the URL, for example game.apk
                // from .../files/game.apk.
                request.setDestinationInExternalFilesDir(hostActivity,
                        Environment.DIRECTORY_DOWNLOADS,
                        SDKCoreActivity.getFileNameFromUrl(url));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    // Only on API 11 and later; the notification stays visible while running and
                    // after the download completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                webActivity.downloadManager.enqueue(request);
            } catch (Exception e) {
                SDKLogger.error(SDKCoreActivity.logTag, "onDownloadStart",
                        "Download", "Fail in download event", e,
                        102);
            }

        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)// 小于2.3，尝试调用浏览器进行下载
        {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The new-task flag is needed because the activity is started from the application
                // context rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                hostActivity.getApplication().startActivity(intent);

            } catch (Exception e) {
                SDKLogger.error(SDKCoreActivity.logTag, "onDownloadStart",
                        "Download", "调用浏览器下载失败", e, 102);
            }
        }
    }
}
