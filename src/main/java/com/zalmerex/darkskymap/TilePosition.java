package com.zalmerex.darkskymap;

import com.google.auto.value.AutoValue;
import com.google.common.base.Joiner;

/**
 * Spatial coordinate of a tile in the map grid at a zoom level.
 */
@AutoValue
public abstract class TilePosition {
    public abstract int tx();
    public abstract int ty();
    public abstract int zoom();
    public abstract int tileSize();

    /**
     * Creates a TilePosition for the grid position and zoom level on the map.
     *
     * @param x The x position.
     * @param y the y position.
     * @param zoom The zoom level.
     * @param tileSize The tile size.
     * @return Spatial coordinate at the specified x and y location and zoom level.
     */
    public static TilePosition create(int x, int y, int zoom, int tileSize) {
        // Valid positions satisfy 0 <= x, y < 2^zoom with zoom >= 0; tileSize is not checked.
        if (x < 0 || y < 0) {
            throw new IllegalArgumentException("x and y must be greater or equal to 0: " +
                    Joiner.on(", ").join(x, y, zoom, tileSize));
        }
        if (zoom < 0) {
            throw new IllegalArgumentException("zoom must be greater or equal to 0: " +
                    Joiner.on(", ").join(x, y, zoom, tileSize));
        }

        int maxTiles = MapUtils.getTileDimension(zoom);
        if (x >= maxTiles || y >= maxTiles) {
            throw new IllegalArgumentException("x and y must be less than " + maxTiles + ": " +
                    Joiner.on(", ").join(x, y, zoom, tileSize));
        }

        return new AutoValue_TilePosition(x, y, zoom, tileSize);
    }

    /**
     * Creates a tile coordinate at the specified zoom level, a delta x and delta y away.
     *
     * @param dx The delta x of the offset tile position.
     * @param dy The delta y of the offset tile position.
     * @return The offset tile position.
     */
    public TilePosition fromDelta(int dx, int dy) {
        // Wraps both axes into [0, maxTile) so any delta gives a valid position.
        int maxTile = MapUtils.getTileDimension(zoom());

        int currX = tx() + dx;
        int currY = ty() + dy;

        // Wrap around the globe if we go below 0.
        if (currX < 0) {
            // Example with maxTile 4: -1 becomes 3, -2 becomes 2, and -5 becomes 3.
            currX = Math.abs(currX + 1);
            currX = maxTile - 1 - currX % maxTile;
        }
        if (currY < 0) {
            currY = Math.abs(currY + 1);
            currY = maxTile - 1 - currY % maxTile;
        }

        // Also wrap when we exceed the number of tiles
        if (currX >= maxTile) {
            // Example with maxTile 4: 5 becomes 1.
            currX = currX % maxTile;
        }
        if (currY >= maxTile) {
            currY = currY % maxTile;
        }

        return TilePosition.create(currX, currY, this.zoom(), this.tileSize());
    }
}
