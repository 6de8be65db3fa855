/*
 * Boots the app in Robolectric with native graphics, follows the splash screen to whatever
 * activity it starts, prints that screen's visible text and saves a PNG render of it.
 * Server.start() is called before any activity is built. The next screen is built from the very
 * intent the splash recorded, so it gets the same extras. The decor view is laid out at a fixed
 * 480 by 800 size before drawing, and printText walks the view tree depth first.
 */
package com.rensatia.alicashier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import com.rensatia.alicashier.ui.login.SplashActivity;

/**
 * The program's start (README): the stand-in payments server comes up, Robolectric boots the app
 * from its manifest, the launcher routes
 * to its first screen, whose visible text is printed and whose screenshot is written to
 * target/screen.png. Run by `mvn -B -q test -Dtest=StartProgram`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Server.start();
        // setup() drives the splash through create, start and resume; whatever it starts is only
        // recorded by its shadow, not launched.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        // The class named in the recorded intent is loaded by reflection and built with that same
        // intent; asSubclass throws ClassCastException if the class is not an Activity, and a
        // splash that started nothing leaves next null.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        // Runs work posted to the main looper so text set after resume is in place before it is
        // read.
        ShadowLooper.idleMainLooper();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printText(root);
        // Measures and lays out the decor view at exactly the bitmap's 480 by 800 size, so the
        // drawn view and the bitmap share the same bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument has no effect for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints each shown TextView depth first, its text if non-empty, otherwise its hint in
     * brackets. A view that is not shown returns before its children are visited, so its whole
     * subtree is skipped.
     */
    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
