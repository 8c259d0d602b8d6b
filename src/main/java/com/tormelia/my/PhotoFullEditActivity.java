/*
 * Shows chosen photos full screen in a pager, where the user can close, delete or choose more.
 * showPhotos builds one ImageView page per path, and the inner adapter serves those prebuilt
 * pages. The page-change and button listeners get this activity and work on the shared photoList,
 * photoPageList, currentIndex and currentPage. A result under request code 0 rebuilds the pages
 * from SelectionManager's selected paths. Each finish writes the remaining paths back to
 * SelectionManager and returns them as "imgBigList" with RESULT_OK.
 */
package com.tormelia.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.choosephotos.SelectionManager;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏查看和删除已选照片, 关闭时以"imgBigList"返回剩下的照片
 */
public class PhotoFullEditActivity extends SwipeBackActivity {
	/**
	 * Paths and pages stay index-aligned: showPhotos clears and refills both together, and page i
	 * shows path i.
	 */
	List<String> photoList = new ArrayList<String>();
	List<View> photoPageList = new ArrayList<View>();
	/**
	 * Index of the page shown; showPhotos clamps it into the list's range.
	 */
	int currentIndex;
	int currentPage;
	ViewPager appGallery;
	PagerAdapter galleryAdapter;
	private ImageLoader imageLoader;

	/**
	 * Only the big list and the index are passed on; the result comes back to the caller under
	 * request code 5012.
	 */
	public static void start(Activity from, ArrayList<String> bigList, ArrayList<String> smallList, int index) {
		Intent intent = new Intent(from, PhotoFullEditActivity.class);
		intent.putStringArrayListExtra("imgBigList", bigList);
		intent.putExtra("index", index);
		from.startActivityForResult(intent, 5012);
	}

	public static void open(Activity from, ArrayList<String> bigList, ArrayList<String> smallList, int index) {
		start(from, bigList, smallList, index);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_photo_full_edit);
		imageLoader = ImageLoader.create(((BaseApplication) getApplication()).getRequestQueue());
		appGallery = (ViewPager) findViewById(R.id.vp_photo_full);
		galleryAdapter = new PhotoPagerAdapter();
		appGallery.setOnPageChangeListener(new PhotoPageChangeListener(this));
		findViewById(R.id.tv_photo_close).setOnClickListener(new CloseClickListener(this));
		findViewById(R.id.tv_photo_delete).setOnClickListener(new DeletePhotoClickListener(this));
		findViewById(R.id.tv_photo_choose).setOnClickListener(new ChoosePhotosClickListener(this));
		showPhotos(getIntent().getStringArrayListExtra("imgBigList"), getIntent().getIntExtra("index", 0));
	}

	private void showPhotos(List<String> paths, int index) {
		photoList.clear();
		photoPageList.clear();
		if (paths != null) {
			photoList.addAll(paths);
		}
		for (String path : photoList) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageLoader.display(path, page, 800, R.drawable.img_default);
			photoPageList.add(page);
		}
		// Setting the adapter again makes the pager drop its old pages and read the rebuilt list.
		appGallery.setAdapter(galleryAdapter);
		// Clamps the index: 7 with three photos gives 2, -1 gives 0, and an empty list gives
		// max(0, -1) = 0.
		currentIndex = Math.max(0, Math.min(index, photoList.size() - 1));
		currentPage = currentIndex;
		appGallery.setCurrentItem(currentIndex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 rebuilds the pages, whatever the result code, and it keeps the
		// current index when the new list is long enough.
		if (requestCode == 0) {
			showPhotos(new ArrayList<String>(SelectionManager.getSelectedPaths()), currentIndex);
		}
	}

	@Override
	public void finish() {
		// This runs on every finish, back included, so the selection store matches the photos left
		// here.
		SelectionManager.restore(photoList, SelectionManager.getMaxCount());
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("imgBigList", new ArrayList<String>(photoList)));
		super.finish();
	}

	private class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return photoPageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built ahead in showPhotos; this only attaches the view already held for
			// the position.
			View page = photoPageList.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so a removed
			// photo's page does not stay on screen.
			return POSITION_NONE;
		}
	}
}
