package com.zalmerex.darkskymap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.common.collect.ImmutableSet;

/**
 * Spherical Mercator helpers and tile-grid math. Tile row 0 is the northern edge.
 */
public class MapUtils {
    /**
     * Radius of the earth in meters. Used for Android maps.
     */
    private static final double RADIUS = 6378137;

    /**
     * The max latitude value in the Mercator projection.
     */
    private static final double MAX_LATITUDE = 85.05;

    /**
     * Gets a longitude and returns it's Mercator projected X value.
     */
    public static double lngToMercatorX(double longitude) {
        // Example: 180 degrees gives pi * 6378137, about 20037508 m.
        return RADIUS * Math.toRadians(longitude);
    }

    public static double latToMercatorY(double latitude) {
        // Grows without bound toward the poles, so callers clip first. At 85.05 degrees y is about
        // pi * RADIUS, the same as x at 180 degrees.
        return RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    /**
     * Clamps to [-85.05, 85.05].
     */
    public static double clipLatitude(double latitude) {
        return Math.min(Math.max(-MAX_LATITUDE, latitude), MAX_LATITUDE);
    }

    /**
     * Inverse of lngToMercatorX and latToMercatorY; returns latitude first.
     */
    public static LatLng mercatorToLatLng(double x, double y) {
        return new LatLng(
            Math.toDegrees(2.0 * Math.atan(Math.exp(y / RADIUS)) - Math.PI / 2.0),
            Math.toDegrees(x / RADIUS)
        );
    }

    /**
     * @param zoom Zoom level.
     * @param tileSize The size of the tiles.
     * @return The number of meters covered by one pixel at the equator.
     */
    public static double metersPerPixel(int zoom, int tileSize) {
        // Example: zoom 0 with 256 px tiles gives about 156543 m per pixel; each zoom level halves
        // it.
        return 2 * Math.PI * RADIUS / (tileSize * Math.pow(2, zoom));
    }

    /**
     * @param latlng Position to convert into a TilePosition.
     * @param zoom Current Google Maps zoom level.
     * @param tileSize The size of the tiles.
     * @return The corresponding tile position on the Google Maps map.
     */
    public static TilePosition latlngToTilePosition(LatLng latlng, int zoom, int tileSize) {
        double mercatorX = lngToMercatorX(latlng.longitude);
        double mercatorY = latToMercatorY(clipLatitude(latlng.latitude));

        double originShift = RADIUS * Math.PI;
        double meters = metersPerPixel(zoom, tileSize);
        // Shifting by pi * R makes x run from 0 at 180W, so pixels count from the western edge.
        int pixelX = (int) ((mercatorX + originShift) / meters);
        // tileSize << zoom is the world width in pixels, and subtracting flips y so north is 0.
        // Example: zoom 1, 256 px, equator gives 512 - 256 = 256, which is tile row 1.
        int pixelY = (int) ((tileSize << zoom) - (mercatorY + originShift) / meters);
        int x = pixelX / tileSize;
        int y = pixelY / tileSize;

        return TilePosition.create(x, y, zoom, tileSize);
    }

    public static int getZoom(GoogleMap googleMap, int maxZoom) {
        CameraPosition cameraPosition = googleMap.getCameraPosition();

        // The GoogleMaps zoom is a float, and we want to round up to the next highest zoom level
        int zoom = (int) Math.ceil(cameraPosition.zoom);

        // Never go past the highest zoom level we have tiles for
        return Math.min(zoom, maxZoom);
    }

    /**
     * Gets the total number of tiles over all zoom levels from 0 up to the given zoom level.
     *
     * @param maxZoom The zoom level to stop at.
     * @return The total number of tiles that this map will render.
     */
    public static int getTotalTiles(int maxZoom) {
        int totalTiles = 0;
        // Sums 4^zoom, e.g. maxZoom 2 gives 1 + 4 + 16 = 21. The int total fits only up to maxZoom
        // 15.
        for (int zoom = 0; zoom <= maxZoom; zoom++) {
            int tiles = getTileDimension(zoom);
            totalTiles += tiles * tiles;
        }
        return totalTiles;
    }

    /**
     * Finds the visible tiles based on the given GoogleMap.
     *
     * @param googleMap Google Maps instance to get the visible tiles of.
     * @param zoom Google Maps current zoom level.
     * @return The tile positions of all the visible tiles.
     */
    public static ImmutableSet<TilePosition> visibleTiles(GoogleMap googleMap, int zoom, int tileSize) {
        // The set drops the duplicate positions produced by the modulo wrap below.
        ImmutableSet.Builder<TilePosition> visibleTilesBuilder = ImmutableSet.builder();

        // Create geo coordinate positions from the visible region of the two corners of the map
        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();

        // Get the tile position based on the latitude and the calculated zoom level
        TilePosition leftTile = latlngToTilePosition(visibleRegion.farLeft, zoom, tileSize);
        TilePosition rightTile = latlngToTilePosition(visibleRegion.nearRight, zoom, tileSize);

        int maxTiles = getTileDimension(zoom);

        int startX = leftTile.tx();
        int endX   = rightTile.tx();
        int startY = leftTile.ty();
        int endY   = rightTile.ty();

        int xTileCount    = (endX - startX) + 1;
        int yTileCount    = (endY - startY) + 1;

        // Wraps around the map screen
        if (startX > endX) {
            xTileCount = (maxTiles - startX + 1) + endX;
        }

        if (startY > endY) {
            yTileCount = (maxTiles - startY + 1) + endY;
        }

        // In this scenario theres not enough tiles to fill the screen
        // so draw all the tiles. Kind of a band aid
        if (xTileCount < maxTiles) {
            if (startX == 0) { startX = maxTiles-1; }
            else             { startX = startX - 1; }

            if (startY == 0) { startY = maxTiles-1; }
            else             { startY = startY - 1; }

            xTileCount += 1; yTileCount += 1;
        }

        // Go through each x and y coordinate within the start and end parameters
        for (int x = startX; x <= startX + xTileCount; x++) {
            int currX = x % maxTiles; // Handles case when we go off the screen
            for (int y = startY; y <= startY + yTileCount; y++) {
                int currY = y % maxTiles; // Handles case when we go off the screen
                visibleTilesBuilder.add(TilePosition.create(currX, currY, zoom, tileSize));
            }
        }


        return visibleTilesBuilder.build();
    }

    /**
     * @param zoom Zoom level.
     * @return The number of tiles it takes to fill up one side of the map at the given zoom level.
     */
    public static int getTileDimension(int zoom) {
        // Tiles per side is 2^zoom, e.g. zoom 3 gives 8.
        return 1 << zoom;
    }

}
