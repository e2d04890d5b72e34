package com.zalmerex.darkskymap;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the ground overlays of the tiles in view, and keeps them in step with the camera and the
 * transparency slider.
 */
public class GoogleMapManager {
    private static final String TAG = "GoogleMapManager";

    private final GoogleMap googleMap;
    private final TileOverlays tileOverlays;
    /**
     * The overlays on the map, by the tile they show.
     */
    private final Map<TilePosition, GroundOverlay> shownOverlays = new HashMap<>();
    private float transparency;

    /**
     * @param transparency A value between 0.0 (opaque) and 1.0 (fully transparent).
     */
    public GoogleMapManager(GoogleMap googleMap, TileOverlays tileOverlays, float transparency) {
        this.googleMap = googleMap;
        this.tileOverlays = tileOverlays;
        this.transparency = transparency;
        googleMap.setOnCameraIdleListener(this::showVisibleOverlays);
        showVisibleOverlays();
    }

    /**
     * Removes the overlays no longer in view, including those of another zoom, and adds those newly
     * in view.
     */
    private void showVisibleOverlays() {
        int zoom = MapUtils.getZoom(googleMap, tileOverlays.maxZoom());
        ImmutableSet<TilePosition> visibleTiles = MapUtils.visibleTiles(googleMap, zoom, tileOverlays.tileSize());

        shownOverlays.entrySet().removeIf(shown -> {
            boolean hidden = !visibleTiles.contains(shown.getKey());
            if (hidden) {
                shown.getValue().remove();
            }
            return hidden;
        });

        for (TilePosition tilePosition : visibleTiles) {
            TileOverlay tileOverlay = tileOverlays.byPosition().get(tilePosition);
            if (tileOverlay != null && !shownOverlays.containsKey(tilePosition)) {
                shownOverlays.put(tilePosition, googleMap.addGroundOverlay(tileOverlay.getGroundOverlayOptions(transparency)));
            }
        }
        Crashlytics.log(Log.DEBUG, TAG, "Showing " + shownOverlays.size() + " overlays at zoom " + zoom);
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        for (GroundOverlay groundOverlay : shownOverlays.values()) {
            groundOverlay.setTransparency(transparency);
        }
    }

    public void setLocation(Place place) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
    }

    public void showMyLocation() {
        googleMap.setMyLocationEnabled(true);
    }
}
