// Stand-in for Google Maps (not served here): an overlay on the map, kept in the map's list
// until it is removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class GroundOverlay {
    private final LatLngBounds bounds;
    private final Collection<GroundOverlay> map;
    private float transparency;

    public GroundOverlay(GroundOverlayOptions options, Collection<GroundOverlay> map) {
        this.bounds = options.getBounds();
        this.transparency = options.getTransparency();
        this.map = map;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public void remove() {
        map.remove(this);
    }
}
