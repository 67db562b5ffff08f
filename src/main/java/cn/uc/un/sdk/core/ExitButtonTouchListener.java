/*
 * Gives the popup menu's exit button press feedback: touch down sets a light grey background and
 * touch up restores grey 60, the shade createContentView gives that button. It returns false so
 * the click listener also runs.
 */
package cn.uc.un.sdk.core;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * 
 * 文件名: ExitButtonTouchListener.java
 * 描述:   退出按钮触摸事件
 */
final class ExitButtonTouchListener implements View.OnTouchListener {
    /**接收触发事件的Activity*/
    final SDKCoreActivity activity;

    ExitButtonTouchListener(SDKCoreActivity activity) {
        this.activity = activity;
    }

    /**接收触摸事件的函数，button被点击后，改变颜色
     * @param v button
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundColor(Color.LTGRAY);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setBackgroundColor(Color.rgb(60, 60, 60));
        }
        return false;

    }

}
