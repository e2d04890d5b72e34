/*
 * Hosts the dark-sky map screen. It starts two loads at once: the overlay data from assets on a
 * background task, and the Google map through getMapAsync. Both report to one LoadingListener,
 * whose callback builds the GoogleMapManager. Every later action goes through that manager and is
 * dropped or only logged while it is still null: the transparency slider, place search results and
 * my-location. The layers button shows or hides the slider and legend together, and location
 * access is requested through EasyPermissions once loading succeeds.
 */
package com.zalmerex.darkskymap;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the permission-result callback so that grant results can be forwarded to
 * EasyPermissions in onRequestPermissionsResult.
 */
public class MapActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "MapActivity";

    /**
     * Tags the autocomplete launch so onActivityResult can recognise its result; results under any
     * other request code are ignored there.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 2;
    /**
     * Divided by 100 to give a transparency, so 50 starts the overlays at 0.5, half transparent.
     */
    private static final int DEFAULT_TRANSPARENCY_SLIDER = 50;  // between 0 and 100

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Raw view id that getMapFragmentControlsParent searches for inside the map fragment's own
     * view tree.
     */
    private static final int MAP_FRAGMENT_MY_LOCATION_ID = 2;

    /**
     * Null until onLoadingComplete has both a map and overlays; every user action checks it before
     * use.
     */
    @Nullable
    private GoogleMapManager googleMapManager;
    @Nullable
    private SeekBar seekBarTransparency;
    @Nullable
    private Geocoder geocoder;
    @Nullable
    private RelativeLayout mapControlsLayout;
    @Nullable
    private View legend;

    /**
     * Receives the loaded map and overlays from the shared LoadingListener. If either is null, no
     * manager is built, the map controls are not made visible, and the user sees an error toast
     * instead.
     */
    private final LoadingListener.Callback onLoadingComplete = (map, overlays) -> {
        if (map != null && overlays != null) {
            // The starting overlay takes the slider's current value, which may have been moved or
            // restored before loading completed, so the two stay in step.
            this.googleMapManager = new GoogleMapManager(map, overlays, seekBarTransparency.getProgress() / 100f);
            if (mapControlsLayout != null) {
                mapControlsLayout.setVisibility(View.VISIBLE);
            } else {
                Crashlytics.log(Log.ERROR, TAG, "Map controls layout is null in onMapReadyCallback");
            }
            // Asked only after the manager exists, so a permission that is already granted can
            // show the location layer at once.
            enableMyLocation();
        } else {
            Toast.makeText(this, getString(R.string.overlay_load_error), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Maps slider progress 0–100 to transparency 0.0–1.0; for example, 75 gives 0.75. Moves made
     * before loading completes are only logged, but they are not lost, because onLoadingComplete
     * reads the slider's progress when it builds the manager.
     */
    private final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (googleMapManager != null) {
                googleMapManager.setTransparency(progress / 100f);
            } else {
                Crashlytics.log(Log.ERROR, TAG, "Failed to set map transparency because the map manager is null");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Pushes both the map's built-in controls and this screen's own controls down by the status
     * bar height, so neither sits under the translucent status bar. Left, right and bottom padding
     * are set to 0, and if either view is missing, neither view is padded.
     */
    private void setPaddingForStatusBar(@Nullable View mapControlsLayout, @Nullable SupportMapFragment mapFragment) {
        View mapFragmentControlsParent = getMapFragmentControlsParent(mapFragment);
        if (mapControlsLayout != null && mapFragmentControlsParent != null) {
            int statusBarHeight = getStatusBarHeight();
            mapFragmentControlsParent.setPadding(0, statusBarHeight, 0, 0);
            mapControlsLayout.setPadding(0, statusBarHeight, 0, 0);
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log(Log.DEBUG, TAG, "onCreate");

        setContentView(R.layout.activity_maps);

        geocoder = new Geocoder(this);

        seekBarTransparency = findViewById(R.id.seekBarTransparency);
        // The default is set before the listener is attached, so it does not fire
        // onProgressChanged while the manager is still null.
        seekBarTransparency.setProgress(DEFAULT_TRANSPARENCY_SLIDER);
        seekBarTransparency.setOnSeekBarChangeListener(onSeekBarChangeListener);

        mapControlsLayout = findViewById(R.id.mapControlsLayout);
        legend = findViewById(R.id.map_legend);

        // One listener is handed to both the overlay task and getMapAsync, so the asset load and
        // the map load run side by side and feed the same onLoadingComplete callback.
        LoadingListener loadingListener = new LoadingListener(onLoadingComplete);

        // Start the task to load the JSON file in a separate thread
        TileOverlaysTask tileOverlaysTask = new TileOverlaysTask(loadingListener);
        // The activity itself is the Context from which the task opens the asset file.
        tileOverlaysTask.execute(this);

        // We can obtain a GoogleMap object using getMapAsync()
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // Start the Google Maps API to load the map
        mapFragment.getMapAsync(loadingListener);

        // Add padding for translucent status bar
        setPaddingForStatusBar(mapControlsLayout, mapFragment);

        findViewById(R.id.searchButton)
                .setOnClickListener(this::startSearchActivity);

        // toggleLayers receives the tapped view and needs it to be an ImageView so it can swap the
        // icon.
        findViewById(R.id.layersButton)
                .setOnClickListener(this::toggleLayers);
    }

    /**
     * Walks from the fragment's root view to the view with MAP_FRAGMENT_MY_LOCATION_ID and returns
     * that view's parent. Each missing step is logged and yields null, so callers must handle
     * null.
     */
    @Nullable
    private View getMapFragmentControlsParent(@Nullable SupportMapFragment mapFragment) {
        // Make sure the map fragment is not null
        if (mapFragment == null) {
            Crashlytics.log(Log.ERROR, TAG, "Map fragment is null");
            return null;
        }

        // Make sure the root view of the fragment if not null
        View mapFragmentView = mapFragment.getView();
        if (mapFragmentView == null) {
            Crashlytics.log(Log.ERROR, TAG, "Map fragment root view is null");
            return null;
        }

        // Find the 'my location' button created by the Google Maps API for Android
        View mapFragmentControls = mapFragmentView.findViewById(MAP_FRAGMENT_MY_LOCATION_ID);
        if (mapFragmentControls == null) {
            Crashlytics.log(Log.ERROR, TAG, "Map my location button is null");
            return null;
        }


        ViewParent mapFragmentControlsParent = mapFragmentControls.getParent();
        if (mapFragmentControlsParent == null) {
            Crashlytics.log(Log.ERROR, TAG, "Map my location parent is null");
        }

        // A null parent is logged above and still returned, because casting null gives null.
        return (View) mapFragmentControlsParent;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. When it is absent, the method
     * logs and returns 0, which leaves the padding at zero.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } else {
            Crashlytics.log(Log.ERROR, TAG, "Failed to get the status bar height");
        }
        return statusBarHeight;
    }

    /**
     * Shows or hides the slider and legend together. INVISIBLE rather than GONE keeps their space
     * in the layout, so the other controls do not shift when the layers are toggled.
     */
    private void toggleLayers(View view) {
        if (seekBarTransparency == null || legend == null || !(view instanceof ImageView)) {
            Crashlytics.log(Log.ERROR, TAG, "Map controls layout is null in toggleLayers");
            return;
        }

        // Show or hide the slider
        ImageView buttonLayers = (ImageView) view;

        // Any state other than VISIBLE, including GONE, counts as hidden, so the next tap shows
        // the layers.
        boolean shouldShowLayers = seekBarTransparency.getVisibility() != View.VISIBLE;

        int newVisibility = shouldShowLayers ? View.VISIBLE : View.INVISIBLE;
        seekBarTransparency.setVisibility(newVisibility);
        legend.setVisibility(newVisibility);

        // The clear icon is shown while the layers are open, and the layers icon while they are
        // closed.
        if (newVisibility == View.VISIBLE) {
            buttonLayers.setImageResource(R.drawable.ic_layers_clear_black_24dp);
        } else {
            buttonLayers.setImageResource(R.drawable.ic_layers_black_24dp);
        }
    }

    /**
     * Opens the Google Places UI that let's the user pick an address
     */
    private void startSearchActivity(View view) {
        try {
            // Opens full-screen autocomplete restricted to geocoding results; the chosen place
            // comes back through onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE.
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .setFilter(new AutocompleteFilter.Builder()
                            .setTypeFilter(AutocompleteFilter.TYPE_FILTER_GEOCODE)
                            .build())
                    .build(this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            Crashlytics.log(Log.ERROR, TAG, "GooglePlayServices failed to start activity");

            Crashlytics.logException(e);

            Toast.makeText(this, getString(R.string.places_not_available_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Crashlytics.log(Log.DEBUG, TAG, "onActivityResult");
        // Only the autocomplete request code is handled; results for any other code fall through
        // without effect.
        switch (requestCode) {
            case PLACE_AUTOCOMPLETE_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        Place place = PlaceAutocomplete.getPlace(this, data);
                        // A place chosen before loading has finished is dropped, since there is no
                        // manager to move.
                        if (googleMapManager != null) {
                            googleMapManager.setLocation(place);
                        }
                        break;
                    case PlaceAutocomplete.RESULT_ERROR:
                        Status status = PlaceAutocomplete.getStatus(this, data);

                        // The status may be null
                        int statusCode = status != null ? status.getStatusCode() : 0;
                        String statusMessage = status != null ? status.getStatusMessage() : "";

                        // Translate the various status codes into specific messages
                        int errorMessage;
                        // A null status became code 0 above, so it falls to the general message,
                        // as does any code not listed.
                        switch (statusCode) {
                            // The app has exceeded the usage limit for Places API
                            case 9001:
                                errorMessage = R.string.places_status_code_usage_limit_exceeded;
                                break;
                            // The app has exceeded the rate limit per device
                            case 9006:
                                errorMessage = R.string.places_status_code_device_rate_limit_exceeded;
                                break;
                            default:
                                errorMessage = R.string.places_status_code_general;
                                break;
                        }

                        Crashlytics.log(Log.ERROR, TAG, "Places API failed with status code = " + statusCode + " message = " + statusMessage);

                        Toast.makeText(this, getString(errorMessage), Toast.LENGTH_LONG).show();
                        break;
                    // A cancel is only logged at INFO; result codes other than OK, error and
                    // cancel fall through with no action.
                    case RESULT_CANCELED:
                        Crashlytics.log(Log.INFO, TAG, "User canceled searching");
                        break;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Crashlytics.log(Log.DEBUG, TAG, "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions matches the request code and, on a grant of code 1, calls
        // enableMyLocation again through its @AfterPermissionGranted annotation.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Enables the my-location layer if the fine location permission has been granted.
     */
    @AfterPermissionGranted(LOCATION_PERMISSION_REQUEST_CODE)
    public void enableMyLocation() {
        // When the permission is missing, the request is made here; after a later grant,
        // EasyPermissions calls this method again and the first branch runs.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (googleMapManager != null) {
                Crashlytics.log(Log.INFO, TAG, "Permissions are granted to location");
                // Access to the location has been granted.
                googleMapManager.showMyLocation();
            } else {
                Crashlytics.log(Log.ERROR, TAG, "Permissions are granted to location, but the map manager is null");
            }
        } else {
            Crashlytics.log(Log.INFO, TAG, "Permissions are not granted to location");
            // Access to the location has not been granted yet. Request it now.
            EasyPermissions.requestPermissions(this, getString(R.string.location_permission_rationale),
                    LOCATION_PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Reads addresses from Android Geocoder.
     *
     * @param query The text to search for.
     * @param max The maximum number of places to return.
     * @return List of addresses.
     */
    private List<Address> getAddressSuggestions(String query, int max) {
        // Starts as an empty list, so callers get an empty result rather than null when there is
        // no geocoder or the lookup throws IOException. Otherwise the method returns whatever
        // getFromLocationName gives for up to max entries.
        List<Address> addressSuggestions = Lists.newArrayList();
        if (geocoder != null) {
            try {
                addressSuggestions = geocoder.getFromLocationName(query, max);
            } catch (IOException e) {
                Crashlytics.log(Log.ERROR, TAG, "Failed to get addresses from geocoder");
                Crashlytics.logException(e);
            }
        }
        return addressSuggestions;
    }
}
