/*
 * Back-button click handler: it moves the web view one page back while history remains, otherwise
 * finishes the host activity and clears the shared URL and context; with no web view the click is
 * ignored.
 */
package cn.uc.un.sdk.core;

import android.app.Activity;
import android.view.View;

import cn.uc.un.sdk.common.AppContext;

/**
 * 
 * 文件名: BackButtonClickListener.java
 * 描述:   返回按钮的点击事件
 */
final class BackButtonClickListener implements View.OnClickListener {

    final Activity hostActivity;
    final SDKCoreActivity webActivity;

    BackButtonClickListener(SDKCoreActivity sdkActivity, Activity activity) {
        this.webActivity = sdkActivity;
        this.hostActivity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (webActivity.webView != null) {
            if (webActivity.webView.canGoBack()) {
                webActivity.webView.goBack();
            } else {
                // 结束当前activity，回退到父activity
                hostActivity.finish();
                // With the URL cleared, the next createContentView loads the default address.
                AppContext.lastWebUrl = null;
                AppContext.currentContext = null;
            }

        }
    }
}
