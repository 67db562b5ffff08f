/*
 * Keeps every link navigation inside the same WebView, shows a short toast whenever a page starts
 * loading while no network is available, and records each URL added to history in
 * AppContext.lastWebUrl; other callbacks keep the default WebViewClient behaviour.
 */
package cn.uc.un.sdk.core.chrome;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.util.APNUtil;
import cn.uc.un.sdk.core.SDKCoreActivity;

public class NetworkWebViewClient extends WebViewClient {
	private static final String TAG = NetworkWebViewClient.class.getSimpleName();
    public SDKCoreActivity activity = null;
    private Context context = null;

	
	public NetworkWebViewClient(SDKCoreActivity activity, Context context) {
        this.activity = activity;
		this.context = context;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL into this view and returning true keeps navigation inside this
			// WebView instead of passing it to another app.
			view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // The check runs on every page start, so each load attempted while offline shows its own
      // toast.
      if(!APNUtil.isNetworkAvailable(AppContext.applicationContext)) {
			Toast.makeText(AppContext.applicationContext, "亲,您的网络不太给力哟~请检查一下吧~",Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void doUpdateVisitedHistory (WebView view, String url, boolean isReload) {
        // Overwritten on every history update, reloads included, so it always holds the latest
        // URL.
        AppContext.lastWebUrl = url;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl){
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

}
