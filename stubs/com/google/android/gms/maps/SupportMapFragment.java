// Stand-in for Google Maps (not served here). The map renderer is not rebuilt: the fragment's view
// is a plain area holding the map's own buttons, the my-location button under view id 2.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {
    private static final int MY_LOCATION_BUTTON_ID = 2;

    private GoogleMap googleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(Color.rgb(170, 200, 225));
        LinearLayout mapButtons = new LinearLayout(inflater.getContext());
        ImageView myLocationButton = new ImageView(inflater.getContext());
        myLocationButton.setId(MY_LOCATION_BUTTON_ID);
        mapButtons.addView(myLocationButton);
        mapView.addView(mapButtons);
        googleMap = new GoogleMap(mapView);
        return mapView;
    }

    /**
     * Hands the map over on the main thread, once its view has been laid out.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        getView().post(() -> callback.onMapReady(googleMap));
    }
}
