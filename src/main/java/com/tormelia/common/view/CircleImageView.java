/*
 * Draws its drawable clipped to an anti-aliased oval, then strokes a circular border on top. The
 * drawable and a cached mask bitmap are composited on an offscreen layer with DST_IN, so only
 * pixels under the mask's oval survive. Border color and width come from the CircularImage
 * styleable in the three-argument constructor, while the one-argument constructor keeps the field
 * defaults. The mask is rebuilt only when it is missing, recycled or a different size from the
 * view. Nothing is drawn for an absent or nine-patch drawable.
 */
package com.tormelia.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tormelia.R;

/**
 * 圆形ImageView，可以设置描边的颜色和宽度
 */
public class CircleImageView extends ImageView {
	private final static Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);//Xfermode的主要功能是"如何处理两个图像的叠盖部位的绘制"

	private Bitmap maskBitmap;//用于遮罩
	private Paint maskPaint;//遮罩的画笔

	private int borderWidth = 10;//描边的宽度
	private int borderColor = Color.parseColor("#f2f2f2");//描边的颜色

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircularImage);
		borderColor = ta.getColor(1, borderColor);
		// Index 0 is the width and index 1 the color; an unset width becomes 2 dp rounded to
		// pixels, e.g. 2 * 3.0 + 0.5 gives 6 px at density 3.
		borderWidth = ta.getDimensionPixelOffset(0,
				(int) (2 * context.getResources().getDisplayMetrics().density + 0.5f));
		ta.recycle();
	}

	//重写该方法，在该方法内我们应当实现自定义的绘图
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable instanceof NinePatchDrawable) return;//如果图片是空的或者是.9.png直接return

		if (maskPaint == null) {
			maskPaint = new Paint();
			maskPaint.setAntiAlias(true);
			maskPaint.setXfermode(xfermode);
		}

		int width2 = getWidth();
		int height2 = getHeight();
		
		//保存图层
		int sc = canvas.saveLayer(0, 0, width2, height2, null, Canvas.ALL_SAVE_FLAG);
		
		// Stretching the drawable over the whole view keeps it aligned with the mask, which is
		// created at the same size.
		drawable.setBounds(0, 0, width2, height2);
		
		//绘制圆图
		drawable.draw(canvas);
		if (maskBitmap == null || maskBitmap.isRecycled()
				|| maskBitmap.getWidth() != width2 || maskBitmap.getHeight() != height2) {
			maskBitmap = createMask(width2, height2);//创建圆形遮罩
		}
		// DST_IN keeps the layer's existing pixels only where the mask is opaque, so everything
		// outside the oval turns transparent before the layer is merged back.
		canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);//与圆底图进行父子布局图形合成，重叠后 xfermode 起作用

		// The border is drawn after restoring so the stroke itself is not clipped by the mask.
		canvas.restoreToCount(sc);//恢复图层
		drawBorder(canvas, width2, height2);//绘制边框
	}

	/**
	 * 绘制边框
	 */
	private void drawBorder(Canvas canvas, int w, int h) {
		if (borderWidth == 0) return;
		Paint circlePaint = new Paint();
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(borderColor);
		circlePaint.setStrokeWidth(borderWidth);
		// A radius of (w - borderWidth) / 2 centers the stroke so its outer edge meets the left
		// and right sides; w 100 and border 6 give radius 47, the stroke spanning 44 to 50. The
		// radius uses the width only.
		canvas.drawCircle((w >> 1), (h >> 1), ((w - borderWidth) >> 1), circlePaint);
	}

	/**
	 * 绘制图片大小的一个圆形遮罩
	 */
	public Bitmap createMask(int w, int h) {
		Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The oval is inset by the border width minus 3, with 1 px as the minimum, so its edge
		// lies under the stroke; a 6 px border insets it by 3 px.
		int right = borderWidth - 3 > 0 ? borderWidth - 3 : 1;
		canvas.drawOval(new RectF(right, right, w - right, h - right), paint);//绘制椭圆形，宽高相等时即为圆形
		return mask;
	}
}
