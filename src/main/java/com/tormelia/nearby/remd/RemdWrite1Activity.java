/*
 * Composes a post made of text plus up to nine pictures. When started with "choosePhoto", it
 * resets SelectionManager and opens ChoosePhotosActivity at once. initViews wires a grid backed by
 * imagePaths. refreshContent copies SelectionManager's selection into that list and switches
 * between the add-picture button and the grid.
 */
package com.tormelia.nearby.remd;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.choosephotos.ChoosePhotosActivity;
import com.tormelia.common.choosephotos.SelectionManager;

import java.util.ArrayList;

/**
 * 发表圈子:普通形式
 */
public class RemdWrite1Activity extends RemdBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		final String TAG = "RemdWrite1Activity";
		AppLog.debug(TAG, "----onCreate");
		// writeType and the layout are set before super.onCreate, so both are in place while the
		// base class's onCreate runs.
		writeType = 1;
		setContentView(R.layout.nearby_remd_write_activity);
		super.onCreate(savedInstanceState);
		choosePhoto = getIntent().getBooleanExtra("choosePhoto", false);

		if (choosePhoto) {
			SelectionManager.clear();
			SelectionManager.setMaxCount(9);
			ChoosePhotosActivity.launch(this, 5011);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_remain);
		}
		// In the non-edit path, initViews then calls refreshContent, which replaces this list with
		// SelectionManager's selection.
		ArrayList<String> paths = getIntent().getStringArrayListExtra("pathList");
		Log.d(TAG, "onCreate,图片路径："+paths);
		if(paths != null) {
			imagePaths.clear();
			imagePaths.addAll(paths);
		}
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		addPicLayout = (LinearLayout) findViewById(R.id.lt_add_remd_pic);
		addPicLayout.setOnClickListener(this);
		picGridLayout = (LinearLayout) findViewById(R.id.lt_grid_pic);
		gridView = (GridView) findViewById(R.id.gd_remd_write_pic);
		// The adapter is given imagePaths itself, so clearing and refilling that list and then
		// calling notifyDataSetChanged updates the grid. The 9 matches the limit set on
		// SelectionManager.
		picAdapter = new AddPicGridAdapter(context, imagePaths,9);
		gridView.setAdapter(picAdapter);
		gridView.setOnItemClickListener(new PhotoGridItemClickListener(RemdWrite1Activity.this));
		if (isEdit) {
			loadDraft();
		} else {
			refreshContent();
		}
	}

	@Override
	protected  void refreshContent(){
		imagePaths.clear();
		imagePaths.addAll(SelectionManager.getSelectedPaths());
		AppLog.debug(
				"RemdWrite1Activity",
				"imgNotify imgBigList="+ imagePaths);
		// With no pictures the grid is hidden and only the add button shows; with one or more it
		// is the reverse.
		if (imagePaths.size() == 0) {
			picGridLayout.setVisibility(View.GONE);
			addPicLayout.setVisibility(View.VISIBLE);
		} else {
			picGridLayout.setVisibility(View.VISIBLE);
			addPicLayout.setVisibility(View.GONE);
			picAdapter.notifyDataSetChanged();
		}
	}
}
