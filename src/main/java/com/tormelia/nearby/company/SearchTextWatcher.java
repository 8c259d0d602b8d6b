/*
 * Watches the location search box and calls searchPoi with an empty query whenever the trimmed
 * text becomes empty. Non-empty edits start no search here, which leaves searching to the editor
 * action.
 */
package com.tormelia.nearby.company;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.tormelia.common.util.ValueUtil;

final class SearchTextWatcher implements TextWatcher {
	final LocationPickActivity activity;

	SearchTextWatcher(LocationPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		Log.d("LocationPickActivity", "StringUtils.toStr(etSearch.getText()))=" + ValueUtil.toTrimmedString(this.activity.searchEdit.getText()));
		// Both a null and an empty trimmed text count as a cleared box.
		if (ValueUtil.toTrimmedString(this.activity.searchEdit.getText()) == null || "".equals(ValueUtil.toTrimmedString(this.activity.searchEdit.getText()))) {
			this.activity.searchPoi("");
		}

	}
}
