/*
 * Each constant stands for one file in the app's internal files directory, named after the
 * constant in lower case, such as crash.log.
 */
package cn.uc.un.sdk.common.log;

import java.io.File;

import cn.uc.un.sdk.common.AppContext;

/**
 * 
 * 文件名: LogType.java
 * 描述:  日志的类型，每种类型对应应用files目录下的一个日志文件
 */
public enum LogType {
    /**错误和崩溃日志, crash.log*/
    CRASH;

    /**该类型的日志文件*/
    File file() {
        // AppContext.applicationContext must already be set here, because this line dereferences
        // it.
        return new File(AppContext.applicationContext.getFilesDir(),
                name().toLowerCase() + ".log");
    }
}
