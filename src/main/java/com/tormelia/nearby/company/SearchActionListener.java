/*
 * Starts a place search from the search box when the search action or an Enter key-down arrives.
 * It hides the soft keyboard first and passes the trimmed text of the box.
 */
package com.tormelia.nearby.company;

import android.view.KeyEvent;
import android.widget.TextView;

import com.tormelia.common.util.ValueUtil;

final class SearchActionListener implements TextView.OnEditorActionListener {
	final LocationPickActivity activity;

	SearchActionListener(LocationPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		boolean isSearch = false;
		// 3 is EditorInfo.IME_ACTION_SEARCH. A hardware Enter key-down event also starts a search.
		if (actionId == 3) {
			isSearch = true;
		} else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			isSearch = true;
		}
		if (isSearch) {
			this.activity.hideKeyboard();
			this.activity.searchPoi(ValueUtil.toTrimmedString(this.activity.searchEdit.getText()));
		}

		// Returning true consumes the event; for other actions false is returned so the default
		// editor handling continues.
		return isSearch;
	}
}
