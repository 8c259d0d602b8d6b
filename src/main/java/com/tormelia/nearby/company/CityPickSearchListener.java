/*
 * Starts a city search from CityPickActivity's search box when the keyboard's search action fires
 * or Enter is pressed; it hides the soft keyboard first and reads the activity's fields directly.
 */
package com.tormelia.nearby.company;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.ValueUtil;

final class CityPickSearchListener implements TextView.OnEditorActionListener {
    final CityPickActivity activity;

    CityPickSearchListener(CityPickActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Matches either the IME search action or a hardware Enter key-down. Returning true
        // consumes the event, while false lets the text view handle anything else, such as the
        // Enter key-up.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            KeyboardUtils.hideSoftKeyboard(activity.searchEdit, activity.hostContext);

            Log.d("CityPickActivity", "开始搜索：" + ValueUtil.toTrimmedString(activity.searchEdit.getText()));
            // The text is trimmed before searching, and the flag passed is true only when the
            // activity's pickType is 3.
            activity.searchCities(ValueUtil.toTrimmedString(activity.searchEdit.getText()), activity.pickType == 3);
            return true;
        }
        return false;
    }
}
