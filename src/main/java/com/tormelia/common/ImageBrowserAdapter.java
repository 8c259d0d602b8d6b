/*
 * Pages through full-size images by url. Each page inflates its own layout, shows the
 * memory-cached thumbnail or a default image, then loads the full image while
 * ImageLoadStateListener toggles the loading view; tapping the photo closes the activity. When the
 * save button is enabled and the host is ImageBrowserActivity, that activity's single save button
 * is shown, and setPrimaryItem rebinds it to the visible page.
 */
package com.tormelia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.tormelia.R;
import com.tormelia.plugin.photoview.PhotoView;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览适配器
 */
public class ImageBrowserAdapter extends PagerAdapter {
    RequestQueue	requestQueue;
    ImageLoader imageLoader;
    ImageLoader imageCache;
    Context context;
    boolean showSaveButton;// 是否显示保存图片的按钮

    /**
     * Sets the page count. It stays an empty list when null is passed, which gives zero pages.
     */
    private List<String> imageUrls = new ArrayList<String>();//原始大图路径
    private List<String> thumbUrls = new ArrayList<String>(); //缩略图路径
    private BaseApplication application;

    public ImageBrowserAdapter(Context context, BaseApplication application, List<String> imageUrls, List<String> thumbUrls,boolean showSaveButton) {
        super();
        this.context = context;
        this.application = application;
        if(imageUrls != null){
            this.imageUrls = imageUrls;
        }

        // Must be non-null and non-empty, since createPageView indexes it modulo its size; a size
        // of zero throws ArithmeticException.
        this.thumbUrls = thumbUrls;

        this.requestQueue = application.getRequestQueue();
        imageLoader = ImageLoader.create(context, this.requestQueue);
        imageCache = ImageLoader.create(this.requestQueue);
        this.showSaveButton = showSaveButton;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself, so the key is matched by identity.
        return view == object;
    }//判断是否view是否对应obj

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPageView(container, position);
    }

    //当某个view不利于展示的时候，刷新adapter的时候会回调这个方法
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 创建view
     */
    public View createPageView(final ViewGroup container, final int position) {
        Log.i("ImageBrowserAdapter", "position==" + position);
        View view = LayoutInflater.from(context).inflate(R.layout.imagebrowser_item, null);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.ptv_imagebrowser);
        final LinearLayout loadingView = (LinearLayout) view.findViewById(R.id.lt_imagebrowser_loading);
        photoView.setOnClickListener(new BrowserCloseListener(this));

        // Indices wrap by modulo. With 3 image urls and 1 thumbnail, position 2 uses image 2 and
        // thumbnail 0.
        final String imageUrl = imageUrls.get(position % imageUrls.size());
        String thumbUrl = thumbUrls.get(position % thumbUrls.size());

        //显示小图，没有小图的时候显示默认的图
        Bitmap smallBmp = imageCache.getFromMemory(thumbUrl, 0, 0);
        // A memory hit hides the loading view at once. Otherwise the default drawable shows until
        // the full image arrives.
        if (smallBmp != null) {
            Log.d("ImageBrowserAdapter", "-----smallBmp==" + smallBmp.getByteCount());
            photoView.setImageBitmap(smallBmp);
            loadingView.setVisibility(View.GONE);
        } else {
            photoView.setImageResource(R.drawable.img_default);
        }

        //加载图片
        Log.d("ImageBrowserAdapter", "-----bigImgUrl==" + imageUrl);
        // The listener reports progress to ImageLoadStateListener, which shows or hides this
        // page's loading view.
        ImageLoader.ImageListener imageListener = ImageLoader.createListener(photoView, imageUrl, 0, 0, new ImageLoadStateListener(this, loadingView));
        imageLoader.display(imageUrl, photoView, imageListener, 0, 0);

        if (showSaveButton) {

            // The save button belongs to the activity and is shared by all pages; setPrimaryItem
            // binds it to the page on screen.
            if(context instanceof ImageBrowserActivity){
                ((ImageBrowserActivity)context).saveButton.setVisibility(View.VISIBLE);
            }
        }

        // Adding the view here pairs with destroyItem, which removes the same View object.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // The pager calls this for the visible page, so the shared button's listener is replaced
        // with one for that page's url, PhotoView and loading view.
        if (showSaveButton && context instanceof ImageBrowserActivity) {
            ((ImageBrowserActivity)context).saveButton.setOnClickListener(new ImageSaveClickListener(this,
                    (LinearLayout) view.findViewById(R.id.lt_imagebrowser_loading), imageUrls.get(position % imageUrls.size()),
                    (PhotoView) view.findViewById(R.id.ptv_imagebrowser)));
        }
    }



}
