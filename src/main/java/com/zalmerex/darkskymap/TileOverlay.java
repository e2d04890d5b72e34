package com.zalmerex.darkskymap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.auto.value.AutoValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores information to help us make a GroundOverlay on the map.
 * GroundOverlays are what hold our assets that get rendered on the map.
 */
@AutoValue
public abstract class TileOverlay {

    /**
     * AutoValue generates equals and hashCode over all of these properties.
     */
    public abstract String filename();
    public abstract TilePosition tilePosition();
    public abstract LatLng northeast();
    public abstract LatLng northwest();
    public abstract LatLng southeast();
    public abstract LatLng southwest();
    public abstract LatLngBounds bounds();

    /**
     * Creates both the positioning and filename information needed to create our overlay.
     *
     * @param filename Filename of the png image in the asset folder.
     * @param north The north latitude for the overlay.
     * @param east The east longitude for the overlay.
     * @param south The south latitude for the overlay.
     * @param west The west longitude for the overlay.
     * @param tx The x position in the tile grid.
     * @param ty The y position in the tile grid.
     * @param tzoom The zoom level for this tile.
     * @param tsize The tile size or width for this tile.
     * @return A wrapper that stores both the overlay options and corresponding corner positions.
     */
    public static TileOverlay create(String filename, double north, double east, double south, double west, int tx, int ty, int tzoom, int tsize) {
        // Throws IllegalArgumentException if tx, ty or tzoom is outside the grid.
        TilePosition tilePosition = TilePosition.create(tx, ty, tzoom, tsize);
        LatLng northeast          = new LatLng(north, east);
        LatLng northwest          = new LatLng(north, west);
        LatLng southeast          = new LatLng(south, east);
        LatLng southwest          = new LatLng(south, west);

        // The smallest box holding all four corners; this is what positions the image.
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(northeast).include(northwest).include(southeast).include(southwest)
                .build();

        return new AutoValue_TileOverlay(filename, tilePosition, northeast, northwest, southeast, southwest, bounds);
    }

    /**
     * Creates an overlay using the JSON values from the assets folder.
     *
     * @param json JSON object that contains all the values needed to create the tile overlay.
     * @return The tile overlay wrapper class for storing the GroundOverlay.
     * @throws JSONException Error when attempting to get a field from the JSON object.
     */
    public static TileOverlay create(JSONObject json) throws JSONException {
        // Each getter throws JSONException when its key is missing or cannot be converted.
        return TileOverlay.create(
                json.getString("path"),
                json.getDouble("north"),
                json.getDouble("east"),
                json.getDouble("south"),
                json.getDouble("west"),
                json.getInt("tx"),
                json.getInt("ty"),
                json.getInt("tzoom"),
                json.getInt("tsize")
        );
    }

    /**
     * Determines if this tile has the visible center of the map. Returns true if the visible center is within this tile.
     *
     * @return Boolean flag that determines if this tile covers the center of the visible map.
     */
    public boolean containsVisibleMapCenter(GoogleMap googleMap) {
        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        // Only the center point of the visible region is tested.
        LatLng visibleCenter = visibleRegion.latLngBounds.getCenter();
        return bounds().contains(visibleCenter);
    }

    /**
     * Detects if the current tile is in the visible region of the map.
     *
     * @return true when one or more points of the visible region are contained within the tile.
     */
    public boolean containsVisibleMap(GoogleMap googleMap) {
        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        LatLng latLngCenter = latLngBounds.getCenter();
        // Covers both cases: the view inside the tile (a view corner or center in the tile), and
        // the tile inside the view (a tile corner or center in the view).
        return bounds().contains(visibleRegion.farLeft) ||
               bounds().contains(visibleRegion.farRight) ||
               bounds().contains(visibleRegion.nearLeft) ||
               bounds().contains(visibleRegion.nearRight) ||
               bounds().contains(latLngCenter) ||
               latLngBounds.contains(northeast()) ||
               latLngBounds.contains(northwest()) ||
               latLngBounds.contains(southwest()) ||
               latLngBounds.contains(southeast()) ||
               latLngBounds.contains(bounds().getCenter());
    }

    /**
     * Creates the overlay options that can be passed into GoogleMaps.addGroundOverlay() so it
     * appears on the map.  Try to cache this result for performance.
     *
     * @param transparency A value between 0.0 and 1.0 where 0.0 means fully opaque, and 1.0 means fully transparent.
     * @return GroundOverlayOptions that can be passed into the GoogleMap.addGroundOverlay call.
     */
    public GroundOverlayOptions getGroundOverlayOptions(float transparency) {
        // Builds a new descriptor on every call; the transparency is passed through unchanged.
        return new GroundOverlayOptions().transparency(transparency).image(getBitmapDescriptor()).positionFromBounds(bounds());
    }

    private BitmapDescriptor getBitmapDescriptor() {
        // The filename is resolved inside the app's assets folder.
        return BitmapDescriptorFactory.fromAsset(filename());
    }
}
