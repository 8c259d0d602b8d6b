// Stand-in for the AMap maps SDK's MapView: a plain view holding an AMap; it draws a flat placeholder
// with the markers as dots placed around the camera target (no map tiles).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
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
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty here, whereas the SDK's MapView needs onCreate before its map shows and onDestroy to
     * free it.
     */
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
        // A flat fill and dots stand in for the SDK's map tiles.
        canvas.drawColor(0xFFE8F0E0);
        double scale = 256 * Math.pow(2, map.zoom) / 360;
        paint.setColor(0xFFE53935);
        for (Marker marker : map.getMapScreenMarkers()) {
            dot(canvas, marker.getPosition(), scale);
        }
        if (map.myLocation != null) {
            paint.setColor(0xFF1E88E5);
            dot(canvas, new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()), scale);
        }
    }

    private void dot(Canvas canvas, LatLng p, double scale) {
        float x = (float) (getWidth() / 2 + (p.longitude - map.target.longitude) * scale);
        float y = (float) (getHeight() / 2 - (p.latitude - map.target.latitude) * scale);
        canvas.drawCircle(x, y, 12, paint);
    }
}
