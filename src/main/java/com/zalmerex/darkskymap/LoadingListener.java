package com.zalmerex.darkskymap;

import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Waits for both the map and the tile overlays, which arrive in either order, and then hands both
 * to the callback once. A null overlay result still counts as arrived.
 */
public class LoadingListener implements OnMapReadyCallback, TileOverlaysTask.Callback {
    private static final String TAG = "LoadingListener";

    /**
     * Called once the map and the overlays have both arrived; either may be null.
     */
    public interface Callback {
        void onLoadingComplete(@Nullable GoogleMap map, @Nullable TileOverlays overlays);
    }

    private final Callback callback;

    @Nullable
    private GoogleMap googleMap;
    @Nullable
    private TileOverlays tileOverlays;
    private boolean mapReady;
    private boolean overlaysLoaded;

    public LoadingListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Crashlytics.log(Log.DEBUG, TAG, "onMapReady");
        this.googleMap = googleMap;
        mapReady = true;
        completeIfLoaded();
    }

    @Override
    public void onComplete(@Nullable TileOverlays tileOverlays) {
        Crashlytics.log(Log.DEBUG, TAG, "onComplete");
        this.tileOverlays = tileOverlays;
        overlaysLoaded = true;
        completeIfLoaded();
    }

    private void completeIfLoaded() {
        if (mapReady && overlaysLoaded) {
            callback.onLoadingComplete(googleMap, tileOverlays);
        }
    }
}
