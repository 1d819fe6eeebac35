/*
 * Small input helpers: showing and hiding the soft keyboard, plus two fixed feature checks.
 */
package com.dorbelor.pm.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    /** 让输入框获得焦点并弹出软键盘 */
    public static void showKeyboard(EditText editText) {
        // Making the field focusable first lets requestFocus succeed on a field that was set
        // non-focusable.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** 收起当前界面的软键盘 */
    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view still supplies the window token that
            // hideSoftInputFromWindow needs.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** 列表中是否高亮显示与搜索词匹配的文字 */
    public static boolean isHighlightEnabled() {
        // Always returns true, whatever the device or settings.
        return true;
    }

    /** 系统是否支持 View.setAlpha (API 11 起) */
    public static boolean isAlphaSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
