// Stand-in for Google Maps (not served here): what an overlay added to the map shows.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    private float transparency;
    private BitmapDescriptor image;
    private LatLngBounds bounds;

    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public float getTransparency() {
        return transparency;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
