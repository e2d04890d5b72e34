/*
 * Checks the first screen: after open, the controls are visible and the shown overlays match the
 * zoom-1 tiles at the starting transparency. NATIVE graphics mode makes draw render real pixels
 * into an ARGB_8888 bitmap the size of the decor view, which is then saved as a PNG.
 */
package com.zalmerex.darkskymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens MapActivity as the launcher does and writes a picture of its screen to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void opensTheMapWithItsControlsAndOverlays() throws Exception {
        MapActivity activity = MapActivityTest.open(MapActivity.class);
        GoogleMap map = MapActivityTest.map(activity);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mapControlsLayout).getVisibility());
        // The default camera shows the whole world at zoom 2, past max_zoom 1: all four tiles of zoom 1.
        assertEquals(MapActivityTest.tileBounds(activity, 1), MapActivityTest.shownBounds(map));
        for (GroundOverlay groundOverlay : map.getGroundOverlays()) {
            // 0.5 is the transparency the overlays start with while the slider is untouched.
            assertEquals(0.5f, groundOverlay.getTransparency(), 0f);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory. The target directory must
        // already exist, or FileOutputStream throws.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored. compress returns false when encoding
            // fails, and try-with-resources closes the stream either way.
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
