// Stand-in for the AMap maps SDK's AMap (no registry serves AMap): keeps the markers, the camera and the
// location source; its MapView draws them as a plain placeholder. No tiles, no network.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final MapView view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private LocationSource locationSource;
    private OnCameraChangeListener cameraListener;
    LatLng target = new LatLng(39.9087, 116.3975);
    float zoom = 10;
    Location myLocation;

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.invalidate();
        if (cameraListener != null) {
            cameraListener.onCameraChange(new CameraPosition(target, zoom));
            cameraListener.onCameraChangeFinish(new CameraPosition(target, zoom));
        }
    }

    public LatLng getCameraTarget() {
        return target;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    /** Told while the camera moves and once it stops. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Turning the layer on activates the location source, as the SDK does; its fixes become the blue dot. */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    view.invalidate();
                }
            });
        } else {
            locationSource.deactivate();
        }
    }
}
