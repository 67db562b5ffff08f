/*
 * Dispatches named bridge calls from web pages: the name must be in JsWhitelist, then SVTL sets
 * the title bar text from the message payload, while CHID and GTSI return config values to the
 * page through the prompt result. A name that is listed but has no branch here is logged as an
 * error and returns false.
 */
package cn.uc.un.sdk.core.jsbridge;

import android.webkit.JsPromptResult;

import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.log.SDKLogger;
import cn.uc.un.sdk.core.chrome.ProgressChromeClient;
import cn.uc.un.sdk.core.whitelist.JsWhitelist;

public class JsBridge {

    private static String  TAG = JsBridge.class.getSimpleName();

    private static String extractPayload(String message) {
        String result = "";
        try {
            // The payload runs from index 15 up to the last character, which it leaves out; for a
            // 20-character message that is indexes 15 to 18, and a 16-character message gives an
            // empty payload.
            result = message.substring(15,message.length()-1);
        } catch (Exception e) {
            //ignored
        }
        return result;
    }

    /**
     *
     * @param name bridge名称
     * @param message prompt传入的完整消息
     * @param chromeClient ProgressChromeClient
     * @param jsPromptResult jsPromptResult
     * @return javascript调用结果
     */
    public static boolean dispatch(String name, String message,ProgressChromeClient chromeClient, JsPromptResult jsPromptResult) {
        // Names that are not listed are answered with an empty string, so the page's prompt call
        // still returns.
        if (!JsWhitelist.allowedNames.contains(name)){
            jsPromptResult.confirm("");
            return false;
        }
        if("SVTL".equals(name)) {
            String data = extractPayload(message);
            if(data == null) {
                return false;
            }

            // The literal "empty" restores the configured default title instead of showing that
            // word.
            if("empty".equals(data)){
                chromeClient.setTitle(AppCommonConfig.getTitle());
            }else {
                chromeClient.setTitle(data);
            }
            jsPromptResult.confirm();
            return true;
        }
        if("CHID".equals(name)) {
            jsPromptResult.confirm(AppCommonConfig.getChannelId());
            return true;
        }
        if("GTSI".equals(name)) {
            jsPromptResult.confirm(AppCommonConfig.getSi());
            return true;
        }
        SDKLogger.error(TAG, "dispatch", "JsBridge", "error js call",null,102);
        return false;
    }
}
