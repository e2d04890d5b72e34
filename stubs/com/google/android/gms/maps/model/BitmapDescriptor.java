// Stand-in for Google Maps (not served here): names the image of an overlay.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final String assetName;

    BitmapDescriptor(String assetName) {
        this.assetName = assetName;
    }
}
