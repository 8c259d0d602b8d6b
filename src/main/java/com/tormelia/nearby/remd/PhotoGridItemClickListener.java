/*
 * Handles taps on the photo grid. Its last cell adds photos, and every other cell opens the tapped
 * photo in PhotoFullEditActivity.
 */
package com.tormelia.nearby.remd;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.tormelia.R;
import com.tormelia.my.PhotoFullEditActivity;

import java.util.ArrayList;

/*
 * Listener of photo grid item click event
 */
final class PhotoGridItemClickListener implements AdapterView.OnItemClickListener {
	final RemdWrite1Activity activity;

	PhotoGridItemClickListener(RemdWrite1Activity owner){
		super();
		activity = owner;
	}
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The add cell sits one past the last photo: with 3 photos, positions 0 to 2 preview and
        // position 3 opens the bottom picker popup.
        if(position == activity.photoList.size()){
			//add photos
			activity.prepareAddPhoto();
			//Append file to photo list, 弹出底部窗口选择照片
			activity.popupWindow.showAtLocation((View) activity.findViewById(R.id.popup_layout),
											   Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }else{
			//preview photos
			PhotoFullEditActivity.open(activity, (ArrayList)activity.photoList, (ArrayList)activity.photoList, position);
        }
    }
}
