/*
 * Repeats a crash-log upload every PERIOD_MILLIS (30 minutes) through delayed messages on the main
 * looper.
 */
package cn.uc.un.sdk.common.schedule;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.un.sdk.common.log.LogType;
import cn.uc.un.sdk.common.log.SDKLogUploader;

/**
 * 
 * 文件名: ScheduleLogUploader.java
 * 描述:  定时检查崩溃日志，有内容时上传
 */
public final class ScheduleLogUploader {
    /**检查日志的周期，毫秒*/
    public static final long PERIOD_MILLIS = 30 * 60 * 1000;

    private static final int CHECK_LOG = 1;

    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The next check is queued before uploading, so one CHECK_LOG message stays pending at
            // all times, which is what sheduleTask tests for.
            sendEmptyMessageDelayed(CHECK_LOG, PERIOD_MILLIS);
            SDKLogUploader.uploadLogToServer(LogType.CRASH);
        }
    };

    /**安排定时检查，已安排时不再重复安排*/
    public static void sheduleTask() {
        // A call while a check is pending starts no second chain, so checks stay at one per
        // period.
        if (!handler.hasMessages(CHECK_LOG)) {
            handler.sendEmptyMessageDelayed(CHECK_LOG, PERIOD_MILLIS);
        }
    }
}
