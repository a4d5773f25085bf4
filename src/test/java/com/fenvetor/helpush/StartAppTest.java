/*
 * Runs MainActivity under Robolectric on a fixed 360x640 dp xhdpi screen, in native graphics mode
 * so drawing produces real pixels rather than an empty bitmap. The test drains the main looper,
 * walks the decor view tree to print its texts, then draws the same decor into a bitmap and writes
 * it out as a PNG. Printing and drawing both read the state left after setup and idling, so they
 * must come after those steps.
 */
package com.fenvetor.helpush;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetor.helpush.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches MainActivity as the launcher would, prints the texts on the screen and saves
 * it to target/screenshots/start.png. See the README for the command that points the app at the
 * stub server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest extends AppTest {

    @Test
    public void start() throws Exception {
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent a home-screen launch delivers, so the
        // activity sees the same intent as a real start.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives create, start, resume and the first layout pass, which gives the decor
        // view its size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs whatever startup posted to the main thread before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // The size comes from the laid-out decor: a full-screen decor at 360x640 dp and 2 px per
        // dp gives a 720x1280 bitmap, while a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        // The mkdirs result is ignored, so an existing folder is fine.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect; compress returns false when it
            // cannot write, and that fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks depth-first and prints parents before children; a view that is not VISIBLE cuts off
     * its whole subtree, and empty TextViews, including empty EditTexts, print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
