/*
 * Sends usage stats and log-file contents by HTTP POST to paths under logServerUrl. Both public
 * methods only queue a task on one shared background thread, so the caller never waits for the
 * network. Uploads run one at a time, in the order they were asked for. post returns the status
 * code. A log file is trimmed only after a 200, and only while holding the lock that SDKLogger
 * holds when it appends.
 */
package cn.uc.un.sdk.common.log;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.uc.un.sdk.common.AppCommonConfig;

/**
 * 
 * 文件名: SDKLogUploader.java
 * 描述:  向日志服务器上传统计和日志文件
 */
public final class SDKLogUploader {
    private static final String TAG = SDKLogUploader.class.getSimpleName();

    /**Android不允许在主线程访问网络，上传依次在这个后台线程进行*/
    private static final ExecutorService uploader = Executors.newSingleThreadExecutor();

    /**上传一次用户操作(open, close)，带渠道号和si*/
    public static void uploadRealtimeStat(final String action) {
        uploader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is form-encoded as action=...&channelId=...&si=..., with each value
                    // URL-encoded as UTF-8.
                    String body = "action=" + URLEncoder.encode(action, "UTF-8")
                            + "&channelId=" + URLEncoder.encode(AppCommonConfig.getChannelId(), "UTF-8")
                            + "&si=" + URLEncoder.encode(AppCommonConfig.getSi(), "UTF-8");
                    post("/stat", body.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    Log.e(TAG, "上传统计失败", e);
                }
            }
        });
    }

    /**上传该类型的日志文件，服务器返回200后从文件中删去已上传的内容；没有内容时不上传*/
    public static void uploadLogToServer(final LogType type) {
        // The file is resolved on the calling thread, so that thread needs
        // AppContext.applicationContext to be set.
        final File file = type.file();
        uploader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (file.length() == 0) { // 0 also for a missing file
                        return;
                    }
                    byte[] sent = Files.readAllBytes(file.toPath());
                    // Any status other than 200 leaves the file untouched, so the same lines are
                    // sent again on the next call.
                    if (post("/log?type=" + type.name(), sent) != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    // Lines that were logged during the upload stay for the next one.
                    synchronized (type) {
                        byte[] all = Files.readAllBytes(file.toPath());
                        // Only the first sent.length bytes are dropped. For example, if 120 bytes
                        // were sent and 40 were appended meanwhile, the 160-byte file is cut to
                        // its last 40 bytes.
                        Files.write(file.toPath(), Arrays.copyOfRange(all, sent.length, all.length));
                    }
                } catch (IOException e) {
                    Log.e(TAG, "上传日志失败", e);
                }
            }
        });
    }

    private static int post(String path, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                AppCommonConfig.getLogServerUrl() + path).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // An error status is returned here rather than thrown, while a refused or timed-out
            // connection throws IOException, which the callers log.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
