/*
 * Handles the exit item in the popup menu: it reports a close event, hides the menu, clears the
 * shared URL and context, then finishes the host activity.
 */
package cn.uc.un.sdk.core;

import android.app.Activity;
import android.view.View;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.log.SDKLogUploader;

/**
 * 
 * 文件名: CloseButtonClickListener.java
 * 描述:  关闭按钮点击事件
 */
final class CloseButtonClickListener implements View.OnClickListener {
    final Activity hostActivity;
    final SDKCoreActivity webActivity;

    CloseButtonClickListener(SDKCoreActivity sdkActivity, Activity activity) {
        this.webActivity = sdkActivity;
        this.hostActivity = activity;
    }

    @Override
    public final void onClick(View v) {
        SDKLogUploader.uploadRealtimeStat("close");
        // The menu is hidden before finishing so it does not outlive the activity window.
        this.webActivity.popupWindow.dismiss();
        // 结束当前activity，回退到父activity
        AppContext.lastWebUrl = null;
        AppContext.currentContext = null;
        this.hostActivity.finish();
    }

}
