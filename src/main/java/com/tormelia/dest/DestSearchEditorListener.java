/*
 * Starts a destination search from the search field when the search action or an Enter key-down
 * arrives. It closes the keyboard, logs the trimmed text and passes it to searchDest.
 */
package com.tormelia.dest;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.ValueUtil;

final class DestSearchEditorListener implements TextView.OnEditorActionListener {

    final DestActivity activity;

    DestSearchEditorListener(DestActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires on the search IME action or an Enter key-down event; event is null for plain IME
        // actions, hence the null check.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            // The keyboard is closed before the search starts, so it is already gone when the
            // results arrive.
            KeyboardUtils.hideSoftKeyboard(activity.searchEdit, activity.context);
            Log.d("DestActivity", "开始搜索：" + ValueUtil.toTrimmedString(activity.searchEdit.getText()));
            activity.searchDest(
                    ValueUtil.toTrimmedString(activity.searchEdit.getText()));
            // Returning true consumes the action, so the editor does not handle it too. Any other
            // action returns false and is left to the default handling.
            return true;
        }
        return false;
    }

}
