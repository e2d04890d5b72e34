/*
 * Checks the rules behind the overlays one at a time. These cover TilePosition bounds and
 * wrapping, the MapUtils mapping from LatLng to a tile and from the camera to visible tiles, the
 * containment checks of TileOverlay, reading overlays from JSON, and the LoadingListener rule that
 * both results must arrive. The map-based cases open MapActivity through MapActivityTest.open to
 * get a GoogleMap with a real view size, because the visible region depends on the view's width
 * and height.
 */
package com.zalmerex.darkskymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.ImmutableSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void tilePositionRejectsPositionsOutsideTheGrid() {
        // Rows are {tx, ty, zoom}. At zoom 1 the grid is 2 by 2, so -1 and 2 fall outside on
        // either axis, and a negative zoom is rejected too. fail throws AssertionError, which this
        // catch does not swallow.
        int[][] outside = {{-1, 0, 1}, {0, -1, 1}, {0, 0, -1}, {2, 0, 1}, {0, 2, 1}};
        for (int[] position : outside) {
            try {
                TilePosition.create(position[0], position[1], position[2], 256);
                fail("accepted " + position[0] + ", " + position[1] + " at zoom " + position[2]);
            } catch (IllegalArgumentException expected) {
            }
        }
        // At zoom 2 the grid is 4 by 4, so ty 3 is the last valid row.
        assertEquals(3, TilePosition.create(1, 3, 2, 256).ty());
    }

    @Test
    public void fromDeltaWrapsBothWays() {
        // Deltas wrap modulo 4 on each axis: 0 - 1 gives 3 and 0 - 5 gives 3. Then 3 + 2 gives 1
        // and 3 + 5 = 8 gives 0, so deltas larger than the grid still land inside it.
        assertEquals(TilePosition.create(3, 3, 2, 256), TilePosition.create(0, 0, 2, 256).fromDelta(-1, -5));
        assertEquals(TilePosition.create(1, 0, 2, 256), TilePosition.create(3, 3, 2, 256).fromDelta(2, 5));
    }

    @Test
    public void latlngToTilePositionAtKnownPoints() {
        // (0, 0) at zoom 1 sits on the corner shared by all four tiles and is expected in (1, 1).
        // The London case follows Web Mercator at zoom 3: x = 179.87/360·8 ≈ 3.997 and y ≈ (0.5 −
        // 0.167)·8 ≈ 2.66, giving tile (3, 2).
        assertEquals(TilePosition.create(1, 1, 1, 256), MapUtils.latlngToTilePosition(new LatLng(0, 0), 1, 256));
        assertEquals(TilePosition.create(0, 0, 2, 256), MapUtils.latlngToTilePosition(new LatLng(89, -180), 2, 256));
        assertEquals(TilePosition.create(3, 3, 2, 256), MapUtils.latlngToTilePosition(new LatLng(-89, 179.9), 2, 256));
        assertEquals(TilePosition.create(3, 2, 3, 256), MapUtils.latlngToTilePosition(new LatLng(51.5, -0.13), 3, 256));
    }

    @Test
    public void visibleTilesReachAcrossTheAntimeridian() throws Exception {
        GoogleMap map = MapActivityTest.map(MapActivityTest.open(MapActivity.class));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 180), 3));

        Set<Integer> columns = new TreeSet<>();
        // The TreeSet gathers the distinct columns, and Set equality ignores both order and set
        // type.
        for (TilePosition tilePosition : MapUtils.visibleTiles(map, 3, 256)) {
            columns.add(tilePosition.tx());
        }
        // 7 and 0 are in view; the loop adds one more column on either side.
        assertEquals(ImmutableSet.of(0, 1, 6, 7), columns);
    }

    @Test
    public void tileContainsVisibleMapWhenEitherHoldsPartOfTheOther() throws Exception {
        MapActivity activity = MapActivityTest.open(MapActivity.class);
        GoogleMap map = MapActivityTest.map(activity);
        TileOverlays overlays = TileOverlays.create(activity);
        // At zoom 1 these are the quadrants (0, 0), (1, 0) and (1, 1) of the 2-by-2 grid.
        TileOverlay northwest = overlays.byPosition().get(TilePosition.create(0, 0, 1, 256));
        TileOverlay northeast = overlays.byPosition().get(TilePosition.create(1, 0, 1, 256));
        TileOverlay southeast = overlays.byPosition().get(TilePosition.create(1, 1, 1, 256));

        // Zoomed in over North America: the view lies inside the north-western tile.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40, -100), 5));
        assertTrue(northwest.containsVisibleMap(map));
        assertTrue(northwest.containsVisibleMapCenter(map));
        assertFalse(southeast.containsVisibleMap(map));
        assertFalse(southeast.containsVisibleMapCenter(map));

        // Zoomed out: the north-eastern tile lies inside the view, away from its center.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-30, -90), 0));
        assertTrue(northeast.containsVisibleMap(map));
        // The center at (-30, -90) lies in the south-western quadrant, so only the first check
        // holds.
        assertFalse(northeast.containsVisibleMapCenter(map));
    }

    @Test
    public void overlaysAreReadFromJson() throws Exception {
        TileOverlays overlays = TileOverlays.create(MapActivityTest.open(MapActivity.class));
        // One zoom-0 tile plus the four tiles of zoom 1 make the five overlays.
        assertEquals(1, overlays.maxZoom());
        assertEquals(5, overlays.byPosition().size());
        TileOverlay world = overlays.byPosition().get(TilePosition.create(0, 0, 0, overlays.tileSize()));
        GroundOverlayOptions options = world.getGroundOverlayOptions(0.3f);
        assertEquals(0.3f, options.getTransparency(), 0f);
        // assertSame: the options must hold the tile's own bounds object.
        assertSame(world.bounds(), options.getBounds());

        // org.json accepts single quotes and unquoted keys, which keeps the literal short.
        JSONObject json = new JSONObject("{path: 'a.png', north: 1, east: 1, south: 0, west: 0, tx: 0, ty: 0, tzoom: 0, tsize: 256}");
        assertEquals(TilePosition.create(0, 0, 0, 256), TileOverlay.create(json).tilePosition());
        try {
            // The copy leaves json unchanged for the missing-north case below. tx 1 at zoom 0 lies
            // outside the 1-by-1 grid.
            TileOverlay.create(new JSONObject(json.toString()).put("tx", 1));
            fail("accepted a tile outside the grid");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // remove changes json itself, and a missing key surfaces as JSONException.
            json.remove("north");
            TileOverlay.create(json);
            fail("accepted a tile without north");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void loadingCompletesOnceBothHaveArrivedInEitherOrder() throws Exception {
        GoogleMap map = MapActivityTest.map(MapActivityTest.open(MapActivity.class));
        // An empty overlay map is enough, since the listener only passes the object through.
        TileOverlays overlays = TileOverlays.create(1, 256, com.google.common.collect.ImmutableMap.of());
        // Both listeners share calls, so the counts below add up across the two cases.
        List<Object[]> calls = new ArrayList<>();

        LoadingListener overlaysFirst = new LoadingListener((m, o) -> calls.add(new Object[] {m, o}));
        overlaysFirst.onComplete(overlays);
        assertTrue(calls.isEmpty());
        overlaysFirst.onMapReady(map);
        assertEquals(1, calls.size());
        assertSame(map, calls.get(0)[0]);
        assertSame(overlays, calls.get(0)[1]);

        // A failed overlay load still completes, with null overlays.
        LoadingListener mapFirst = new LoadingListener((m, o) -> calls.add(new Object[] {m, o}));
        mapFirst.onMapReady(map);
        // The map alone does not complete loading.
        assertEquals(1, calls.size());
        mapFirst.onComplete(null);
        assertEquals(2, calls.size());
        assertSame(map, calls.get(1)[0]);
        assertEquals(null, calls.get(1)[1]);
    }
}
