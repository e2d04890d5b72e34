package com.zalmerex.darkskymap;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import org.json.JSONException;

/**
 * Loads the JSON file on a separate thread.
 */
public class TileOverlaysTask extends AsyncTask<Context, Void, TileOverlays> {
    /**
     * Reports null to the callback instead of throwing when loading fails.
     */
    private static final String TAG = "TileOverlaysTask";

    /**
     * Used by the caller to get the used data and start using it.
     */
    public interface Callback {
        void onComplete(@Nullable TileOverlays tileOverlays);
    }

    private final Callback callback;

    public TileOverlaysTask(Callback callback) {
        this.callback = callback;
    }

    /**
     * Loads the JSON file off the UI Thread.
     *
     * @param contexts Context to use to open the asset file.
     * @return The parsed JSON for the TileOverlays.
     */
    @Override
    @Nullable
    protected TileOverlays doInBackground(Context... contexts) {
        // Only the first context is used; calling execute with none throws
        // ArrayIndexOutOfBoundsException.
        Context context = contexts[0];
        TileOverlays tileOverlays = null;
        try {
            tileOverlays = TileOverlays.create(context);
        } catch (IOException | JSONException e) {
            Crashlytics.log(Log.ERROR, TAG, "Failed to load JSON data");
            Crashlytics.logException(e);
        }
        return tileOverlays;
    }

    @Override
    protected void onPostExecute(@Nullable TileOverlays tileOverlays) {
        super.onPostExecute(tileOverlays);
        // Runs on the UI thread; tileOverlays is null if loading failed.
        callback.onComplete(tileOverlays);
    }
}
