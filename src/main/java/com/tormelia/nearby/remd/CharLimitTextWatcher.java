package com.tormelia.nearby.remd;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Toast;

final class CharLimitTextWatcher implements TextWatcher {
	final RemdBaseActivity owner;
	/**
	 * tipShown starts true, so the over-limit toast shows only the first time.
	 */
	boolean tipShown;
	private CharSequence lastText;//记录用户输入的文本，便于在输入超过140个字后进行删除
	private int selStart, selEnd;//记录光标位置
	
	CharLimitTextWatcher(RemdBaseActivity activity){
		super();
		owner = activity;
		tipShown = true;
	}
	
	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
		this.lastText = text;
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		selStart = owner.contentEditText.getSelectionStart();
		selEnd = owner.contentEditText.getSelectionEnd();
		owner.contentChanged = true;  //检测到文本输入框发生过变化
		Log.d("RemdWriteBase","selectionStart=" + selStart +",selectionEnd=" + selEnd + editable);
		if(lastText.length() > 140){
			if(tipShown){
				Toast.makeText(owner.context, "分享内容最多只能输入140个字", Toast.LENGTH_SHORT).show();
			}
			tipShown = false;

			try{
				// Cuts the text to its first 140 characters and puts the cursor at their end.
				// Nothing is cut while the cursor is at 0.
				if ((selStart > 0) && (selEnd > 0)) {
					editable.delete(140, editable.length());
					owner.contentEditText.setText(editable);
					owner.contentEditText.setSelection(140);
				} 
			}catch (Exception localException) {
				// A failure here is only printed.
				localException.printStackTrace();
			}

		}else{
			// The counter is updated only while the text is within the limit.
			owner.countView.setText(String.valueOf(editable.length()));
		}
	}
}
