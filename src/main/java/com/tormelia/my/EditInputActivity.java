/*
 * Edits one line of text and returns it to the caller. The header title comes from the "title"
 * extra and the starting text from "text". Only the titles "昵称" and "个性签名" get a text watcher,
 * each given this activity. Save returns the trimmed text as "returnStr"; back returns nothing.
 */
package com.tormelia.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelia.R;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.main.HeaderLayout;

/**
 * 文字输入: 标题由"title"给出, 初始内容为"text", 保存时以"returnStr"返回
 */
public class EditInputActivity extends SwipeBackActivity implements View.OnClickListener {
	Context context;
	EditText inputEdit;
	TextView countText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_edit_input);
		context = this;
		String title = getIntent().getStringExtra("title");
		CharSequence text = getIntent().getCharSequenceExtra("text");
		HeaderLayout header = (HeaderLayout) findViewById(R.id.my_edit_input_header);
		header.showRightText(title, "保存");
		header.leftLayout.setOnClickListener(this);
		header.rightLayout.setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.et_edit_input);
		countText = (TextView) findViewById(R.id.tv_edit_input_count);
		// The watcher is picked by exact title text and added before the initial setText, so it
		// also sees the starting text. Any other title gets no watcher, and the count then stays
		// at the starting length.
		if ("昵称".equals(title)) {
			inputEdit.addTextChangedListener(new NicknameInputWatcher(this));
		} else if ("个性签名".equals(title)) {
			inputEdit.addTextChangedListener(new SignatureInputWatcher(this));
		}
		if (text != null) {
			inputEdit.setText(text.toString());
			// Puts the cursor after the existing text.
			inputEdit.setSelection(inputEdit.length());
		}
		countText.setText(String.valueOf(inputEdit.length()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lt_header_right) {
			// Leading and trailing blanks are dropped, so "  ab " comes back as "ab", and blank
			// input comes back as "".
			setResult(RESULT_OK, new Intent().putExtra("returnStr", inputEdit.getText().toString().trim()));
			finish();
		} else {
			onBackPressed();
		}
	}
}
