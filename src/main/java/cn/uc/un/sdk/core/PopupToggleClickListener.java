/*
 * Opens the popup menu below the clicked button, or closes it if it is already showing, using the
 * popup window built by createContentView.
 */
package cn.uc.un.sdk.core;

import android.view.View;

/**
 *
 *功能描述: 菜单按钮点击事件
 *
 */
final class PopupToggleClickListener implements View.OnClickListener {
	/**接收事件的sdkActivity*/
	final SDKCoreActivity activity;
	
	//初始化构造函数
    PopupToggleClickListener (SDKCoreActivity activity) {
    	this.activity = activity;
	}

    /**
     * 
     * 功能描述: 下拉菜单已显示时关闭，否则在按钮下方显示
     * @param v 被点击的按钮
     */
	@Override
	public final void onClick(View v) {
		// Requires createContentView to have created the popup window first.
		if(this.activity.popupWindow.isShowing()){
			this.activity.popupWindow.dismiss();
		}else{
			this.activity.popupWindow.showAsDropDown(v);
		}
		
	}

}
