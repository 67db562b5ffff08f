/*
 * Drives the progress bar from page load progress and routes JavaScript prompt() calls from pages
 * with the same origin as the SDK web domain to JsBridge. setTitleView must be called before any
 * bridge call that sets the title, because setTitle uses the view directly. Every prompt is
 * answered and true is returned, so the WebView never shows its own prompt dialog.
 */
package cn.uc.un.sdk.core.chrome;

import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.log.SDKLogger;
import cn.uc.un.sdk.common.util.StringUtil;
import cn.uc.un.sdk.core.jsbridge.JsBridge;

public class ProgressChromeClient extends WebChromeClient{
	
	private static String TAG =  ProgressChromeClient.class.getSimpleName();
	TextView titleView = null;
	private ProgressBar progressBar = null;
	

	public ProgressChromeClient(ProgressBar progressBar) {
		super();
		this.progressBar = progressBar;
	}
	
	public final void setTitleView(TextView titleView){
		this.titleView =  titleView;
	}
	
	public final void setTitle(String title){
		titleView.setText(title);
	}

    /**
     *
     *jsBridge的调用入口，只接受与默认网址同源（协议、主机、端口）的页面
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        String name = "";
        Uri page = Uri.parse(String.valueOf(url));
        Uri home = Uri.parse(AppCommonConfig.getSdkWebDomain());
        // The origin is the scheme, host and port; getPort gives -1 when the URL has no port, so
        // an explicit default port does not match an omitted one.
        boolean sameOrigin = home.getScheme().equals(page.getScheme()) && home.getHost().equals(page.getHost())
                && home.getPort() == page.getPort();
        // Messages shorter than 16 characters, or from another origin, get an empty answer and are
        // never dispatched.
        if (sameOrigin && !StringUtil.isEmpty(message) && message.length()>=16){
            try {
                // Characters at indexes 5 through 8 form the four-character bridge name, such as
                // SVTL, which is checked against the whitelist.
                name = message.substring(5, 9);
            } catch (Exception e) {
                SDKLogger.error(TAG, "onJsPrompt", "webView handler", e.getMessage(),e,102);
                result.confirm();
                return true;
            }
            JsBridge.dispatch(name,message,this, result);
        }else{
            result.confirm();
        }
        return true;
    }

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		
		// The bar is shown for any progress below 100 and hidden at exactly 100.
		if (newProgress < 100) {
			if (progressBar.getVisibility() == View.GONE) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		progressBar.setProgress(newProgress);
		if (newProgress == 100) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
