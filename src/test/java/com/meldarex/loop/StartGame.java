/*
 * Launches GameActivity under Robolectric with GameServer running and writes a PNG of its first
 * screen; it asserts nothing, and the server is left running.
 */
package com.meldarex.loop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.meldarex.loop.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the stand-in game server and the game under Robolectric, its host here, and writes a PNG
 * of the screen it shows to target/screen.png. Run it with the README's start command; surefire's
 * default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    @Test
    public void start() throws Exception {
        GameServer.start();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }
}
