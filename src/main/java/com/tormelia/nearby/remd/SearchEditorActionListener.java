package com.tormelia.nearby.remd;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelia.common.util.DensityUtils;
import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.ValueUtil;

/**
 * 搜索从输入法点确定，开始搜索
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener{

	final RemdListFmt listFmt;

	SearchEditorActionListener(RemdListFmt fmt){
		super();
		listFmt = fmt;
	}

	@Override
	//此方法用于获取用户按下搜索键搜索
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Fires for the IME search action or an Enter key-down event. event is null for IME actions,
		// hence the null check. Returning true consumes the action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
			/*隐藏软键盘*/
			KeyboardUtils.hideSoftKeyboard(listFmt.searchEditText, listFmt.context);
			Log.d("RemdListFmt", "开始搜索：" + ValueUtil.toTrimmedString(listFmt.searchEditText.getText()));
			listFmt.search(ValueUtil.toTrimmedString(listFmt.searchEditText.getText()));

			// Once a search has run, the clear button is shown and the edit box's right margin
			// drops to 1dp.
			listFmt.searchClear.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listFmt.searchEditText.getLayoutParams();
			lp.rightMargin = DensityUtils.dpToPx(listFmt.context, 1.0F);
			listFmt.searchEditText.setLayoutParams(lp);

			return true;
		}
		return false;
	}
}
