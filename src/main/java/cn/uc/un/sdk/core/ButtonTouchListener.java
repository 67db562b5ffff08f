/*
 * Gives the back and menu buttons press feedback: touch down lightens the background to grey 71
 * and touch up restores grey 41, the shade createContentView gives those buttons.
 */
package cn.uc.un.sdk.core;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * 
 * 功能描述:按钮被触摸的事件接受
 */
final class ButtonTouchListener implements View.OnTouchListener {
    final SDKCoreActivity activity;

    ButtonTouchListener(SDKCoreActivity activity) {
        this.activity = activity;
    }

    /**调换button 的色彩
     *@param v button
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundColor(Color.rgb(71, 71, 71));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setBackgroundColor(Color.rgb(41, 41, 41));
        }
        // Returning false lets the click listener still receive the touch.
        return false;
    }

}
