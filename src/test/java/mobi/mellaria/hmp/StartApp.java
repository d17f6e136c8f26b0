/*
 * Walks the app from its launch intent through up to five screens, each one the activity the
 * previous screen started. Every screen's decor view is drawn into a bitmap and written as a PNG.
 * AppRule supplies the fresh environment, and its launch and nextStarted carry each started intent
 * into the next pass.
 */
package mobi.mellaria.hmp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app in its host, Robolectric, as a phone would: the launcher's intent, then each screen
 * that the showing one opens, each saved as a PNG under target/screens/. Not a test: started by the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent intent = app.context.getPackageManager().getLaunchIntentForPackage(app.context.getPackageName());
        // Ends when a screen starts no activity (null) or after the fifth screen. n also prefixes
        // each file name so the files sort in visiting order, e.g. 1-<class>.png.
        for (int n = 1; intent != null && n <= 5; n++) {
            Activity activity = app.launch(intent);
            String name = activity.getClass().getSimpleName();
            System.out.println("Showing: " + activity.getClass().getName());
            View view = activity.getWindow().getDecorView();
            // The qualifiers make the screen 360x640 dp at xhdpi, two pixels per dp; a view with
            // zero width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screens, n + "-" + name + ".png"))) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            intent = app.nextStarted();
        }
    }
}
