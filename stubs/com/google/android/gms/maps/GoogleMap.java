// Stand-in for Google Maps (not served here). Nothing is drawn; the map keeps its camera, the
// ground overlays on it and whether my-location is on, and computes the region that its view
// shows around the camera target (Web Mercator, 256 dp a tile at zoom 0).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private static final int TILE_SIZE = 256;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final View view;
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener onCameraIdleListener;
    private boolean myLocationEnabled;

    GoogleMap(View view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Moves the camera, then reports the camera idle as a finished gesture does.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay groundOverlay = new GroundOverlay(options, groundOverlays);
        groundOverlays.add(groundOverlay);
        return groundOverlay;
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<>(groundOverlays);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Projection getProjection() {
        float density = view.getResources().getDisplayMetrics().density;
        double world = TILE_SIZE * Math.pow(2, cameraPosition.zoom);
        double sin = Math.sin(Math.toRadians(cameraPosition.target.latitude));
        double centerX = (cameraPosition.target.longitude + 180) / 360 * world;
        double centerY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        // A view wider than the world shows all of it once.
        double halfWidth = Math.min(view.getWidth() / density, world * 0.999) / 2;
        double halfHeight = view.getHeight() / density / 2;
        LatLng farLeft = toLatLng(centerX - halfWidth, centerY - halfHeight, world);
        LatLng farRight = toLatLng(centerX + halfWidth, centerY - halfHeight, world);
        LatLng nearLeft = toLatLng(centerX - halfWidth, centerY + halfHeight, world);
        LatLng nearRight = toLatLng(centerX + halfWidth, centerY + halfHeight, world);
        return new Projection(new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight)));
    }

    private static LatLng toLatLng(double x, double y, double world) {
        double clippedY = Math.max(0, Math.min(world, y));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clippedY / world))));
        return new LatLng(latitude, x / world * 360 - 180);
    }
}
