/*
 * Drives MapActivity end to end under Robolectric and checks map state, views and toasts after
 * real user steps. open waits for the map and the overlay task to finish loading. map fetches the
 * GoogleMap through the map fragment. shownBounds and tileBounds let a test compare the overlays
 * on the map with those read from the JSON at one zoom. The tests move the camera, move the
 * slider, click buttons, and feed activity and permission results into the activity. moveCamera
 * calls the camera-idle listener at once, so overlay changes can be asserted right after each move
 * without idling the looper. The helpers are static and package-visible so RulesTest and StartTest
 * reuse them.
 */
package com.zalmerex.darkskymap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Starts the activity as the launcher does and waits for the overlay task (on its background
     * thread) and the map, until the controls show or a toast tells of a failure.
     */
    static <T extends MapActivity> T open(Class<T> activityClass) throws InterruptedException {
        // setup() takes the activity through create, start and resume on the test thread, while
        // the overlay task still runs on its own thread.
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        View controls = activity.findViewById(R.id.mapControlsLayout);
        // Polls at most 1000 times, 10 ms apart, so for about ten seconds at most. Each round
        // idles the main looper so results posted from the background task get delivered. A toast
        // also ends the wait, so failure tests don't sit out the full time. The activity is
        // returned even when neither happened, and the assertions then report it.
        for (int i = 0; i < 1000 && controls.getVisibility() != View.VISIBLE && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return activity;
    }

    static GoogleMap map(MapActivity activity) {
        // A one-element array lets the lambda store the map, since a lambda can't assign a local.
        // Idling the looper runs the callback, and the result stays null if it never ran.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    static Set<LatLngBounds> shownBounds(GoogleMap map) {
        // A set ignores the order of the map's overlays, so only which bounds are shown counts.
        // Two overlays with equal bounds would count once.
        Set<LatLngBounds> bounds = new HashSet<>();
        for (GroundOverlay groundOverlay : map.getGroundOverlays()) {
            bounds.add(groundOverlay.getBounds());
        }
        return bounds;
    }

    static Set<LatLngBounds> tileBounds(MapActivity activity, int zoom) throws Exception {
        // Reads the overlays again from the activity's assets and keeps the bounds of the tiles at
        // the given zoom, as the expected side of a comparison with shownBounds.
        Set<LatLngBounds> bounds = new HashSet<>();
        for (TileOverlay tileOverlay : TileOverlays.create(activity).byPosition().values()) {
            if (tileOverlay.tilePosition().zoom() == zoom) {
                bounds.add(tileOverlay.bounds());
            }
        }
        return bounds;
    }

    /** A start whose latlon.json can't be read: the system's assets lack it. */
    public static class MissingJsonMapActivity extends MapActivity {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void jsonThatFailsToLoadShowsToastAndKeepsControlsHidden() throws Exception {
        MapActivity activity = open(MissingJsonMapActivity.class);

        assertEquals(activity.getString(R.string.overlay_load_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mapControlsLayout).getVisibility());
        // map(activity) must still return a map here, so an empty list means no overlays were
        // added, not that the map is missing.
        assertTrue(map(activity).getGroundOverlays().isEmpty());
    }

    @Test
    public void overlaysFollowTheCamera() throws Exception {
        MapActivity activity = open(MapActivity.class);
        GoogleMap map = map(activity);

        // At zoom 0 the whole world is a single tile, so exactly that one overlay is expected.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40, -100), 0));
        assertEquals(tileBounds(activity, 0), shownBounds(map));
        assertEquals(1, map.getGroundOverlays().size());

        // Zoom 5 is past max_zoom 1, so the tiles of zoom 1 are shown.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40, -100), 5));
        assertEquals(tileBounds(activity, 1), shownBounds(map));
        // Four overlays and not five: the zoom-0 overlay was removed, because its position is not
        // among the tiles visible at zoom 1.
        assertEquals(4, map.getGroundOverlays().size());
    }

    @Test
    public void sliderSetsTransparencyOfShownAndLaterOverlays() throws Exception {
        MapActivity activity = open(MapActivity.class);
        GoogleMap map = map(activity);

        ((SeekBar) activity.findViewById(R.id.seekBarTransparency)).setProgress(20);
        // Going out to zoom 0 removes the zoom-1 overlays, and going back to zoom 2 (used as zoom
        // 1) adds four new ones. The check therefore covers overlays created after the slider
        // moved, which take the stored transparency.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 0));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 2));

        assertEquals(4, map.getGroundOverlays().size());
        for (GroundOverlay groundOverlay : map.getGroundOverlays()) {
            // A delta of 0 demands the exact float.
            assertEquals(0.2f, groundOverlay.getTransparency(), 0f);
        }
    }

    @Test
    public void sliderBeforeTheMapHasLoadedChangesNothingUntilOverlaysTakeItsValue() {
        // The overlay task is held back, so loading completes only when it runs.
        Runnable[] overlayTask = new Runnable[1];
        // The executor stores each submitted task without running it, so the overlay task hasn't
        // run when setup returns and loading stays incomplete.
        ShadowPausedAsyncTask.overrideExecutor(task -> overlayTask[0] = task);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();

        ((SeekBar) activity.findViewById(R.id.seekBarTransparency)).setProgress(20);
        // The slider has moved, but no overlays exist yet for it to change.
        assertTrue(map(activity).getGroundOverlays().isEmpty());

        // Running the held task on the test thread and then idling the main looper delivers its
        // result and completes loading. The new overlays must already carry 0.2, taken from the
        // slider.
        overlayTask[0].run();
        shadowOf(getMainLooper()).idle();
        // Without this check an empty list would pass the loop below vacuously.
        assertFalse(map(activity).getGroundOverlays().isEmpty());
        for (GroundOverlay groundOverlay : map(activity).getGroundOverlays()) {
            assertEquals(0.2f, groundOverlay.getTransparency(), 0f);
        }
    }

    @Test
    public void layersButtonTogglesSliderAndLegend() throws Exception {
        MapActivity activity = open(MapActivity.class);
        ImageView layersButton = activity.findViewById(R.id.layersButton);
        View slider = activity.findViewById(R.id.seekBarTransparency);
        View legend = activity.findViewById(R.id.map_legend);

        // Assumes the slider and the legend start hidden. The first click shows both and swaps the
        // icon to the clear drawable, and the second click restores all three. getCreatedFromResId
        // gives the resource id each drawable was built from.
        layersButton.performClick();
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(View.VISIBLE, legend.getVisibility());
        assertEquals(R.drawable.ic_layers_clear_black_24dp, shadowOf(layersButton.getDrawable()).getCreatedFromResId());

        layersButton.performClick();
        assertEquals(View.INVISIBLE, slider.getVisibility());
        assertEquals(View.INVISIBLE, legend.getVisibility());
        assertEquals(R.drawable.ic_layers_black_24dp, shadowOf(layersButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchMovesTheCameraToThePickedPlace() throws Exception {
        MapActivity activity = open(MapActivity.class);
        activity.findViewById(R.id.searchButton).performClick();
        // Clicking search must start the place picker for a result with request code 2 and the
        // PlaceAutocomplete action; receiveResult then answers that request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals(PlaceAutocomplete.ACTION, started.intent.getAction());

        LatLng paris = new LatLng(48.85, 2.35);
        // The Place travels as a serializable extra under EXTRA_PLACE, where
        // PlaceAutocomplete.getPlace reads it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(PlaceAutocomplete.EXTRA_PLACE, new Place(paris)));

        // newLatLng keeps the current zoom, so only the target is checked.
        assertEquals(paris, map(activity).getCameraPosition().target);
    }

    @Test
    public void searchErrorsShowTheirToastAndCancelChangesNothing() throws Exception {
        MapActivity activity = open(MapActivity.class);
        activity.findViewById(R.id.searchButton).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Each row pairs a Places status code with the string expected in the toast.
        int[][] codeAndMessage = {
                {9001, R.string.places_status_code_usage_limit_exceeded},
                {9006, R.string.places_status_code_device_rate_limit_exceeded},
                {13, R.string.places_status_code_general}};
        for (int[] expected : codeAndMessage) {
            // RESULT_ERROR equals Activity.RESULT_FIRST_USER. The same request intent is answered
            // each time, with the status under EXTRA_STATUS.
            shadowOf(activity).receiveResult(search, PlaceAutocomplete.RESULT_ERROR,
                    new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS, new Status(expected[0], "failed")));
            assertEquals(activity.getString(expected[1]), ShadowToast.getTextOfLatestToast());
        }

        LatLng before = map(activity).getCameraPosition().target;
        // The count is taken before the cancel, which carries null data, so any toast it raised
        // would change the count.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).receiveResult(search, Activity.RESULT_CANCELED, null);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(before, map(activity).getCameraPosition().target);
    }

    @Test
    public void myLocationIsRequestedAndShownOnceGranted() throws Exception {
        MapActivity activity = open(MapActivity.class);
        GoogleMap map = map(activity);
        // open resumed the activity without the permission, so the activity has asked for fine
        // location and left my-location off.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(map.isMyLocationEnabled());

        // The permission is granted to the application and also reported as granted in the
        // callback, under request code 1.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});

        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void myLocationIsShownAtOnceWhenAlreadyGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity activity = open(MapActivity.class);

        assertTrue(map(activity).isMyLocationEnabled());
        // With the permission already held at start, no request is made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void controlsAndMapButtonsArePaddedForTheStatusBar() throws Exception {
        MapActivity activity = open(MapActivity.class);
        int statusBarHeight = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        View mapView = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();

        // A positive height keeps the two equality checks below from passing as 0 equals 0.
        assertTrue(statusBarHeight > 0);
        assertEquals(statusBarHeight, activity.findViewById(R.id.mapControlsLayout).getPaddingTop());
        // Inside the map fragment's view, the parent of the view with id 2 must carry the same top
        // padding.
        assertEquals(statusBarHeight, ((View) mapView.findViewById(2).getParent()).getPaddingTop());
    }
}
