/*
 * Reads sdk_config.properties from the root of the classpath once, when the class is first used,
 * decoding it as UTF-8 so values may hold Chinese text. Each getter then returns one setting, or
 * null when the file lacks that key. If reading throws IOException, class initialization fails,
 * and every later use of the class throws NoClassDefFoundError.
 */
package cn.uc.un.sdk.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 
 * 文件名: AppCommonConfig.java
 * 描述:  SDK的配置，在第一次使用时从类路径上的 sdk_config.properties 读取一次
 */
public final class AppCommonConfig {

    private static final Properties settings = new Properties();

    static {
        try (InputStream in = AppCommonConfig.class.getResourceAsStream("/sdk_config.properties")) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**顶部标题栏的默认标题*/
    public static String getTitle() {
        return settings.getProperty("title");
    }

    /**渠道号*/
    public static String getChannelId() {
        return settings.getProperty("channelId");
    }

    public static String getSi() {
        return settings.getProperty("si");
    }

    /**默认打开的网址*/
    public static String getSdkWebDomain() {
        return settings.getProperty("sdkWebDomain");
    }

    /**日志服务器的地址*/
    public static String getLogServerUrl() {
        return settings.getProperty("logServerUrl");
    }
}
