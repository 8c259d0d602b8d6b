/*
 * Full-screen image viewer: the static start and open methods pack the image and thumbnail address
 * lists, the starting index and a showSave flag into the intent. onCreate unpacks them into an
 * ImageBrowserAdapter on a ViewPager. start passes false for showSave and open passes true, and
 * the overloads without an index begin at index 0.
 */
package com.tormelia.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tormelia.R;

import java.util.ArrayList;

/**
 * 全屏浏览图片: a pager of the big images (each showing its cached thumbnail first). start() opens it
 * read-only; open() also shows the button that saves the picture on screen to the gallery.
 */
public class ImageBrowserActivity extends BaseActivity {

    View saveButton;

    public static void start(Activity activity, ArrayList<String> imageUrls, ArrayList<String> thumbUrls) {
        start(activity, imageUrls, thumbUrls, 0);
    }

    public static void start(Activity activity, ArrayList<String> imageUrls, ArrayList<String> thumbUrls, int index) {
        launch(activity, imageUrls, thumbUrls, index, false);
    }

    public static void open(Activity activity, ArrayList<String> imageUrls, ArrayList<String> thumbUrls) {
        open(activity, imageUrls, thumbUrls, 0);
    }

    public static void open(Activity activity, ArrayList<String> imageUrls, ArrayList<String> thumbUrls, int index) {
        launch(activity, imageUrls, thumbUrls, index, true);
    }

    /**
     * All four entry points go through here, so the extra keys stay in one place and match what
     * onCreate reads.
     */
    private static void launch(Activity activity, ArrayList<String> imageUrls, ArrayList<String> thumbUrls, int index, boolean showSave) {
        Intent intent = new Intent(activity, ImageBrowserActivity.class);
        intent.putStringArrayListExtra("imageUrls", imageUrls);
        intent.putStringArrayListExtra("thumbUrls", thumbUrls);
        intent.putExtra("index", index);
        intent.putExtra("showSave", showSave);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_image_browser);
        saveButton = findViewById(R.id.btn_imagebrowser_save);
        Intent intent = getIntent();
        ViewPager pager = (ViewPager) findViewById(R.id.vp_imagebrowser);
        // The application is cast to BaseApplication, and a missing "showSave" extra counts as
        // false, as it does for start().
        pager.setAdapter(new ImageBrowserAdapter(this, (BaseApplication) getApplication(),
                intent.getStringArrayListExtra("imageUrls"), intent.getStringArrayListExtra("thumbUrls"),
                intent.getBooleanExtra("showSave", false)));
        // setCurrentItem needs the adapter already set; a missing "index" extra gives 0.
        pager.setCurrentItem(intent.getIntExtra("index", 0));
    }
}
