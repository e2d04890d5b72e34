/*
 * Reads the tile catalogue from the asset latlon.json into an immutable value: max_zoom, tile_size
 * and the overlays array. Each overlay entry is parsed by TileOverlay.create(JSONObject) and keyed
 * by its TilePosition. create(Context) does blocking file and JSON work, and TileOverlaysTask runs
 * it off the UI thread.
 */
package com.zalmerex.darkskymap;

import android.content.Context;

import com.google.auto.value.AutoValue;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores all the ground tile overlays for the map.
 */
@AutoValue
abstract public class TileOverlays {
    private static final String JSON_FILENAME = "latlon.json";

    public abstract int maxZoom();
    public abstract int tileSize();
    public abstract ImmutableMap<TilePosition, TileOverlay> byPosition();

    public static TileOverlays create(int maxZoom, int tileSize, ImmutableMap<TilePosition, TileOverlay> byPosition) {
        return new AutoValue_TileOverlays(maxZoom, tileSize, byPosition);
    }

    /**
     * Any missing key or malformed entry aborts the whole load with an exception; there is no
     * partial result.
     */
    public static TileOverlays create(Context context) throws IOException, JSONException {
        JSONObject json = loadJson(context);
        int maxZoom = json.getInt("max_zoom");
        int tileSize = json.getInt("tile_size");

        JSONArray jsonArray = json.getJSONArray("overlays");

        ImmutableMap.Builder<TilePosition, TileOverlay> builder = ImmutableMap.builder();
        // A non-object entry throws with its index; for example, a number at index 3 gives
        // "position 3". Two entries with the same tile position make builder.build() throw
        // IllegalArgumentException.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                TileOverlay tileOverlay = TileOverlay.create(jsonObject);
                builder.put(tileOverlay.tilePosition(), tileOverlay);
            } else {
                throw new JSONException("TileOverlay is not valid at position " + i);
            }
        }

        return TileOverlays.create(maxZoom, tileSize, builder.build());
    }

    /**
     * The reader is closed in finally whether parsing succeeds or throws, and closeQuietly accepts
     * the null left when open itself fails.
     */
    private static JSONObject loadJson(Context context) throws IOException, JSONException {
        InputStreamReader reader = null;

        try {
            reader = new InputStreamReader(context.getAssets().open(JSON_FILENAME), Charsets.UTF_8);
            return new JSONObject(CharStreams.toString(reader));
        } finally {
            Closeables.closeQuietly(reader);
        }
    }
}
