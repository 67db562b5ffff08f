/*
 * Records an error as one tab-separated line: time in milliseconds, tag, method, type, code,
 * message, and the exception's toString ("null" when there is none). The line always goes to
 * logcat. It is appended to crash.log only once AppContext.applicationContext is set, and a failed
 * write is itself only logged.
 */
package cn.uc.un.sdk.common.log;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import cn.uc.un.sdk.common.AppContext;

/**
 * 
 * 文件名: SDKLogger.java
 * 描述:  错误日志，写入logcat和崩溃日志文件
 */
public final class SDKLogger {

    /**记录一条错误，保存上下文之前只写logcat
     * @param code 错误码
     */
    public static void error(String tag, String method, String type,
            String message, Throwable e, int code) {
        String line = System.currentTimeMillis() + "\t" + tag + "\t" + method
                + "\t" + type + "\t" + code + "\t" + message + "\t" + e;
        Log.e(tag, line, e);
        if (AppContext.applicationContext == null) {
            return;
        }
        // The uploader removes what it sent under the same lock.
        synchronized (LogType.CRASH) {
            try (OutputStream out = new FileOutputStream(LogType.CRASH.file(), true)) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException ioe) {
                Log.e(tag, "写入日志文件失败", ioe);
            }
        }
    }
}
