package cn.uc.un.sdk.common;

import android.content.Context;

/**
 * 
 * 文件名: AppContext.java
 * 描述:  SDK运行期间共享的上下文和状态
 */
public final class AppContext {
    /**上一次访问的网址，重新打开sdk时继续访问*/
    public static String lastWebUrl = null;

    /**当前的上下文*/
    public static Context currentContext = null;

    /**父上下文*/
    public static Context parentContext = null;

    /**应用的上下文*/
    public static Context applicationContext = null;

    /**SDK是否已初始化*/
    public static boolean isSDKInit = false;
}
