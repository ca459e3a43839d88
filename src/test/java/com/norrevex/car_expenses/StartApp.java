/*
 * Launches the main screen the way the app really starts, prints each piece of text the user would
 * see, and writes a PNG of the screen to target/main-screen.png. If a dialog is open on top, it is
 * printed too and drawn centred over a dimmed copy of the screen.
 */
package com.norrevex.car_expenses;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start command (README), not a test: runs MainActivity from the real App, prints the texts the
 * screen shows and saves target/main-screen.png.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // has a measured size before it is drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lists are read on Room's background executor: let them arrive.
        for (int i = 0; i < 20; i++) {
            // Each pass runs the tasks queued on the main looper, then sleeps so background work
            // can post more. Twenty passes of 50 ms wait about one second in all.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== Main screen");
        print(root);
        // The bitmap has the decor view's pixel size, so this runs only after layout. A zero width
        // or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            System.out.println("=== Dialog over it");
            print(dialogRoot);
            // Paints black at alpha 128 of 255 over the finished screen, so the dialog stands out
            // against a half-dimmed background.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            // Centres the dialog on the screen. For example, a 720 px wide root and a 600 px wide
            // dialog give an x offset of (720 - 600) / 2 = 60.
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            // Undoes the translate, so anything drawn after this uses screen coordinates again.
            canvas.restore();
        }
        // The relative path resolves against the working directory of the test run. The target
        // folder must already exist or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Saved target/main-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /**
     * Walks the view tree depth first, in child order, and prints one line per non-empty TextView,
     * tagged with its class name, so subclasses such as buttons show their own type.
     */
    private static void print(View view) {
        // Only what is on the screen: hidden views and the pager's off-screen pages are skipped.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
