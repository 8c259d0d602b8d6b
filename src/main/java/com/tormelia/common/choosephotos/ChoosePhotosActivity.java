/*
 * Photo picking screen. At creation it loads buckets from AlbumHelper, shows the all-images bucket
 * in a grid, and lets a tap on the title open a popup list of albums. Choosing an album refills
 * the shared images list in place and notifies the grid adapter. The grid adapter keeps the
 * current picks. The right header button copies them into SelectionManager, sets RESULT_OK and
 * finishes. The pick cap given to the grid is the space left in SelectionManager when the views
 * are built.
 */
package com.tormelia.common.choosephotos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.main.HeaderLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChoosePhotosActivity extends SwipeBackActivity implements android.view.View.OnClickListener {
	/**
	 * Starts the screen with request code 0. The returned intent has already been launched.
	 */
	public static Intent createIntent(Activity sender) {
		return launch(sender, 0);
	}

	/**
	 * The intent is started for a result from sender before it is returned. Starting it again
	 * would open a second picker.
	 */
	public static Intent launch(Activity sender, int reqCode) {
		Intent intent = new Intent(sender, ChoosePhotosActivity.class);
		sender.startActivityForResult(intent, reqCode);
		return intent;
	}

	int maxCount;
	HeaderLayout header;

	private Context context;
	GridView gridView;
	AlbumHelper albumHelper;
	final List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	BaseAdapter bucketAdapter;
	ImageGridAdapter gridAdapter;
	List<ImageItem> images;
	PopupWindow bucketPopup;
	/**
	 * Static so the thumbnail callbacks can reach it without holding an activity; it is reassigned
	 * on each onCreate.
	 */
	public static Bitmap defaultBitmap;

	/**
	 * Receives message 0 from the grid when a tap is refused because the cap is reached.
	 */
	Handler handler = new ChoosePhotosHandler(ChoosePhotosActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_choose_photos);
		albumHelper = AlbumHelper.getInstance();
		context = ChoosePhotosActivity.this;
		// initData must run first, because initViews builds the grid adapter on the images list
		// that initData fills.
		initData();
		initViews();
	}

	private void initData() {
		defaultBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.img_default);
		buckets.clear();
		// refresh is true, so photos added since the last visit appear each time the screen opens.
		List<ImageBucket> tmp = albumHelper.getBuckets(true);
		AppLog.d("ChoosePhotosActivity", "initData buckets=" + tmp);
		if (tmp != null && tmp.size() > 0) {
			buckets.addAll(tmp);
		}
		// This is the list the grid adapter holds. selectBucket clears and refills it instead of
		// replacing it, so the adapter keeps seeing the current album.
		images = new ArrayList<ImageItem>();
		// Index 0 is the all bucket whenever the media store had rows; with no images the grid
		// starts empty.
		if (buckets.size() > 0 && buckets.get(0) != null && buckets.get(0).images != null) {
			images.addAll(buckets.get(0).images);
		}
	}

	private void initViews() {
		header = (HeaderLayout) findViewById(R.id.choose_photo_header);
		header.setTitleChoosePhoto("所有图片");
		header.leftLayout.setOnClickListener(this);
		header.titleLayout.setOnClickListener(this);
		header.rightLayout.setOnClickListener(this);
		// Example: a cap of 9 with 4 paths already stored gives 5 picks for this screen.
		maxCount = SelectionManager.getRemaining();
		gridAdapter = new ImageGridAdapter(this, images, handler, maxCount);
		gridAdapter.setSelectCountListener(new DoneCountListener(this));
		gridView = (GridView) findViewById(R.id.gridview);
		// A transparent selector hides the default press highlight on grid cells.
		gridView.setSelector(new ColorDrawable(0));		
		gridView.setAdapter(gridAdapter);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.lt_header_left:
			super.onBackPressed();
			break;
		case R.id.lt_header_title:
			if (bucketPopup != null && bucketPopup.isShowing()) {
				this.dismissBucketPopup();
			} else {
				// A new popup is built on each open and dropped 8 dp, converted to pixels, below
				// the title.
				this.showBucketPopup();
				bucketPopup.showAsDropDown(v, 0,
						DensityUtils.dip2px(context, 8f));
			}
			break;
		case R.id.lt_header_right:
			// The flag is cleared here. The result set at the end of this case replaces this one.
			if (SelectionManager.resultChanged) {
				setResult(RESULT_OK);
				SelectionManager.resultChanged = false;
			}
			// 将本次选中的图片加入全局选择列表
			final List<String> parts = gridAdapter.getSelectedPaths();
			// Paths that do not fit under the global cap are only logged. Example: cap 9 with 8
			// stored and 3 picked stores the first and logs the other two.
			for(final String path : parts){				
				final boolean b = SelectionManager
						.addPath(path);
				if (!b) {
					AppLog.d(
							"ChoosePhotosActivity",
							"----图片已满，添加不了");
				}
			}
			// This is the adapter's live list, so clearing it also empties the grid's selection.
			parts.clear();
			setResult(RESULT_OK, new Intent());
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The popup fills the window, and a touch on its root closes it. It is focusable so it takes
	 * input, and its adapter is rebuilt over the buckets list on every open.
	 */
	public void showBucketPopup() {
		final View popupView = getLayoutInflater().inflate(
				R.layout.common_choose_photos_bucket, null, false);
		bucketPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		bucketPopup.setAnimationStyle(R.style.Popup_Animation_PushDownUp);

		popupView.setOnTouchListener(new BucketPopupTouchListener(this));

		bucketPopup.setFocusable(true);
		final ListView listView = (ListView) popupView
				.findViewById(R.id.bucket_list);
		bucketAdapter = new BucketAdapter(this, buckets);
		listView.setAdapter(bucketAdapter);
		listView.setOnItemClickListener(new BucketItemClickListener(this));
	}

	public void dismissBucketPopup() {
		if (bucketPopup != null && bucketPopup.isShowing()) {
			bucketPopup.dismiss();
			bucketPopup = null;
		}
	}

	/**
	 * Clears every flag before marking one, so exactly one bucket shows the marker. bucketAdapter
	 * is set only in showBucketPopup; this is reached from that popup's row clicks.
	 */
	public void selectBucket(int position) {
		final Iterator<ImageBucket> it = buckets.iterator();
		while (it.hasNext()) {
			it.next().selected = false;
		}
		buckets.get(position).selected = true;
		this.bucketAdapter.notifyDataSetChanged();
		this.dismissBucketPopup();
		header.setTitleChoosePhoto(buckets.get(position).bucketName);
		images.clear();
		images.addAll(buckets.get(position).images);
		gridAdapter.notifyDataSetChanged();
	}
}
