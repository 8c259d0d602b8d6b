// Stand-in for the AMap 3D map SDK (com.amap.api.maps), which no registry serves: a plain view holding an
// AMap; it draws a grey placeholder with a dot per marker around the camera target.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends View {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle state) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle state) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xDD, 0xE6, 0xD5));
		LatLng c = map.target;
		double scale = Math.pow(2, map.zoom) * 2;
		paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
		for (Marker m : map.markers) {
			LatLng p = m.getPosition();
			if (p == null) continue;
			float x = getWidth() / 2f, y = getHeight() / 2f;
			if (c != null) {
				x += (float) ((p.longitude - c.longitude) * scale);
				y -= (float) ((p.latitude - c.latitude) * scale);
			}
			canvas.drawCircle(x, y, 12, paint);
		}
	}
}
