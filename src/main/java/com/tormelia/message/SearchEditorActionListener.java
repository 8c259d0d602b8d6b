/*
 * Editor action listener for FindUserActivity's search box. On the IME search action or an enter
 * key event it hides the keyboard, logs the trimmed query and calls searchUser with it, and
 * returns true to mark the action handled. Any other action returns false.
 */
package com.tormelia.message;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.ValueUtil;

final class SearchEditorActionListener
    implements TextView.OnEditorActionListener
{

    SearchEditorActionListener(FindUserActivity finduseractivity)
    {
        activity = finduseractivity;
    }

    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        // 3 is the IME search action, 66 the enter key
        if (i == 3 || keyevent != null && keyevent.getKeyCode() == 66)
        {
            // The keyboard is hidden before the search starts.
            KeyboardUtils.hideSoftKeyboard(activity.searchInput, activity.context);
            Log.d("FindUserActivity", (new StringBuilder()).append("\u5F00\u59CB\u641C\u7D22\uFF1A").append(ValueUtil.toTrimmedString(activity.searchInput.getText())).toString());
            // searchUser gets the trimmed text, and an empty query is not checked here.
            activity.searchUser(ValueUtil.toTrimmedString(activity.searchInput.getText()));
            return true;
        } else
        {
            // Returning false lets the TextView apply its default handling to other actions.
            return false;
        }
    }

    final FindUserActivity activity;
}
