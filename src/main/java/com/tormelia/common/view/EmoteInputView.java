/*
 * A panel holding an emoticon grid in a one-page ViewPager with two tab headers; a tapped
 * emoticon's text is inserted at the cursor of an attached EditText, and a delete button sends
 * that field a DEL key event. setEditText must be called before taps or deletes can reach a field,
 * since both use that reference; it also installs the layout transition animators. show sizes the
 * panel to the measured keyboard height, or to 260 dp when that height is 100 px or less, makes it
 * visible and sets the window's soft input state to always hidden. Tab headers and pager stay in
 * step through the tab click listeners and the page change listener.
 */
package com.tormelia.common.view;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.common.util.KeyboardUtils;
import com.rockerhieu.emojicon.a.a_2;
import com.rockerhieu.emojicon.a.d;

/**
 * 
 * 表情面板
 *
 */
public class EmoteInputView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Always this view; kept so the inner pager adapter can register the panel as the grid's item
	 * click listener.
	 */
	EmoteInputView rootView;
	private GridView emoteGridView;
	// 表情包的数据
	private a_2[] emojiData;
	private EditText editText;
	private ViewPager viewPager;
	private LinearLayout deleteButton;
	/**
	 * Set by show from the keyboard height and read by setupAnimations.
	 */
	private int pickerHeight;
	// 获取tab标签
	private LinearLayout cursorTab1;
	private LinearLayout cursorTab2;
	// 默认显示的Tab编号
	private int currentTab = 0;
	/**
	 * Shared by setEditText, which installs it with its animators, and show, which sets its
	 * duration.
	 */
	private final LayoutTransition layoutTransition = new LayoutTransition();

	public EmoteInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmoteInputView(Context context) {
		super(context);
		init();
	}

	public void init() {
		// GridView 的点击监听使用该引用
		if (rootView == null) {
			rootView = this;
		}
		// Inflating with this as root attaches the layout's views to the panel, so the
		// findViewById calls below find them.
		inflate(getContext(), R.layout.common_emotionbar, this);
		// 获取tab标签
		cursorTab1 = (LinearLayout) findViewById(R.id.lt_emote_cursor1);
		cursorTab2 = (LinearLayout) findViewById(R.id.lt_emote_cursor2);
		// 设置标签点击事件
		cursorTab1.setOnClickListener(new TabClickListener(0));
		cursorTab2.setOnClickListener(new TabClickListener(1));
		// 设置tab的背景,此时currentTab有默认值 0
		setTabSelect(currentTab);

		// 使用PageView用于加载表情面板
		viewPager = (ViewPager) findViewById(R.id.emote_pager);
		// The page adapter creates the grid and wires its clicks back to this panel.
		viewPager.setAdapter(new EmotePagerAdapter());
		// 表情面板对应的用于发生Tab标签改变的监听
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 默认显示第一页
		viewPager.setCurrentItem(currentTab);
		
		// 删除表情按钮
		deleteButton = (LinearLayout) findViewById(R.id.emotionbar_iv_delete);
		deleteButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		// A DEL key event dispatched to the attached field removes text the way a keyboard
		// backspace would, including a whole span if the field handles it so.
		case R.id.emotionbar_iv_delete:
			// 构造一个删除键的点击事件
			KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
			// 将此事件传递给EditTex
			editText.dispatchKeyEvent(event);
			break;
		}
	}

	// GridView中item被点击后回调的方法
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String emoticon = null;
		// Only tab 0 maps positions to emoticons; any other tab leaves emoticon null, which the
		// check below turns into a no-op.
		switch (currentTab) {
		case 0:
			emoticon = emojiData[position].b();
			break;
		default:
			break;
		}
		if (editText != null  && !TextUtils.isEmpty(emoticon)) {
			int start = editText.getSelectionStart();//获取EditText的光标位置
			// insert changes the field's own Editable and returns it; setText then re-applies it,
			// so a field of type EmoteEditText re-renders bracket tokens as images.
			CharSequence content = editText.getText().insert(start, emoticon);//向光标处插入文本
			editText.setText(content);
			
			//设置好EditText之后重新 获取输入框的Text、Editable 与 获取光标位置
			Editable editable = editText.getText();
			// The cursor is placed right after the inserted text; a 4-character token inserted at
			// 3 leaves it at 7.
			if(editable instanceof Spannable) {
				int len = emoticon.length();
				Selection.setSelection((Spannable) editable, start+len);
			}
		}
	}

	public void setEditText(EditText editTextView) {
		editText = editTextView;
		setLayoutTransition(layoutTransition);
		setupAnimations(layoutTransition);
	}

	/**
	 * 显示表情面板
	 * @param activity 所在的Activity
	 * @param animation 是否使用动画
	 */
	public void show(Activity activity, boolean animation) {

		if (animation) {
			layoutTransition.setDuration(200);
		} else {
			layoutTransition.setDuration(0);
		}
		// A reading of 100 px or less is not used; the panel then gets a fixed 260 dp height.
		pickerHeight = KeyboardUtils.getKeyboardHeight(activity);
		AppLog.debug("onGlobalLayout", "--mPickerHeight==" + pickerHeight);
		if (pickerHeight > 100) {
			// The existing layout params are changed in place, so the panel must already have
			// layout params when show is called.
			getLayoutParams().height = pickerHeight;
		} else {
			getLayoutParams().height = DensityUtils.dpToPx(activity, 260);
		}
		setVisibility(VISIBLE);

		// Applies VISIBLE again after 200 ms, the same length as the animated transition.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setVisibility(VISIBLE);
			}

		}, 200);
		// Setting the soft input state to always hidden keeps the keyboard hidden while the panel
		// takes its place.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 表情View对应的PagerAdapter
	 */
	private class EmotePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page from the container, pairing with the addView in instantiateItem.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			View view = layoutInflater.inflate(R.layout.emotepicker_gridview, container, false);
			// Each instantiation re-inflates the grid and overwrites emoteGridView and emojiData.
			emoteGridView = (GridView) view.findViewById(R.id.gv_emote_display);
			emojiData = d.a;
			AppLog.debug("EmotePagerAdapter", "~~~~emjDatas.length=" + emojiData.length);

			emoteGridView.setAdapter(new EmoteGridAdapter(emojiData));
			container.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// 为GridView设置监听
			emoteGridView.setOnItemClickListener(rootView);
			
			return view;
		}

		@Override
		public int getCount() {
			// One page holds every emoticon; ViewPager clamps the second tab's request for page 1
			// to page 0.
			return 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are identified by their root view, which instantiateItem returns as the key.
			return arg0.equals(arg1);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}
	}

	/**
	 * 用于装载表情的Grid的adapter
	 *
	 */
	class EmoteGridAdapter extends BaseAdapter {
		a_2[] emojis;

		public EmoteGridAdapter(a_2[] emojis) {
			this.emojis = emojis;
		}

		public int getCount() {
			// A null array gives an empty grid.
			return (emojis == null? 0 : emojis.length);
		}

		public Object getItem(int position) {
			return emojis[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, avoiding repeated findViewById;
			// new rows are inflated without a parent.
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(getContext());
				convertView = layoutInflater.inflate(R.layout.emojicon_item, null);
				holder = new ViewHolder();
				holder.emojiIcon = (TextView) convertView.findViewById(R.id.emojicon_icon);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			a_2 emoji = emojis[position];
			// Shows the same b() string that onItemClick inserts into the field.
			holder.emojiIcon.setText(emoji.b());

			return convertView;
		}

		class ViewHolder {
			TextView emojiIcon;
		}
	}

	/**
	 * TabClickListener表情面板的Tab标签点击事件将会被用到
	 * 设置tab的切换监听
	 */
	private class TabClickListener implements OnClickListener {
		private int tabIndex = 0;

		public TabClickListener(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		@Override
		public void onClick(View view) {
			NBSEventTrace.onClickEvent(view);
			// 切换到对应的表情页
			viewPager.setCurrentItem(tabIndex);
		}
	}

	// 设置选定的Tab对应的tab的背景
	private void setTabSelect(int index) {
		// Both are cleared first so at most one tab is highlighted; an index other than 0 or 1
		// leaves both clear.
		cursorTab1.setSelected(false);
		cursorTab2.setSelected(false);
		// 设置tab的背景
		if (index == 0) {
			cursorTab1.setSelected(true);
		} else if (index == 1) {
			cursorTab2.setSelected(true);
		}
	}

	// pageView的滑动监听事件，滑动后更改Tab颜色
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			AppLog.debug("MyOnPageChangeListener", "onPageSelected," + position);
			// 记录当前tab
			currentTab = position;
			// Both cases select the same tab index they receive; any other position only records
			// currentTab.
			switch (position) {
			// 第一个tab被选中
			case 0:
				// 改变按钮对应的背景颜色
				setTabSelect(currentTab);
				break;
			// 第二个tab被选中
			case 1:
				setTabSelect(currentTab);
				break;
			}
		}
	}

	private void setupAnimations(LayoutTransition transition) {
		// The appearing animator slides translationY from the screen height to pickerHeight, so
		// the panel enters from below the screen; the disappearing one runs pickerHeight, screen
		// height, pickerHeight. pickerHeight is read when setEditText calls this, so a later show
		// does not change these values.
		ObjectAnimator pickerAnimateDisappear = ObjectAnimator
				.ofFloat(null, "translationY", new float[] { DensityUtils.getScreenHeight(getContext()), pickerHeight })
				.setDuration(transition.getDuration(LayoutTransition.APPEARING));
		transition.setAnimator(LayoutTransition.APPEARING, pickerAnimateDisappear);

		ObjectAnimator pickerAnimateAppear = ObjectAnimator
				.ofFloat(null, "translationY", new float[] { pickerHeight, DensityUtils.getScreenHeight(getContext()), pickerHeight })
				.setDuration(transition.getDuration(LayoutTransition.DISAPPEARING));
		transition.setAnimator(LayoutTransition.DISAPPEARING, pickerAnimateAppear);
	}
}
