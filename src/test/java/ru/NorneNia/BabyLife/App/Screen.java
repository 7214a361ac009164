/*
 * Drives Robolectric's paused main looper and walks view trees for the tests. settle alternates
 * idling the looper with short sleeps so that work finishing on other threads can post back. views
 * flattens a tree, withId filters that flat list, and savePng renders a view into a PNG file.
 */
package ru.NorneNia.BabyLife.App;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Helpers for the start command and the tests: run the main looper, find views, save the screen. */
final class Screen {
    private Screen() {}

    /** Runs the main looper while the app's background tasks finish and post back to it. */
    static void settle() throws InterruptedException {
        // Forty rounds of 25 ms give other threads about a second to post results; the idle after
        // the loop runs whatever the last round posted.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pre-order and recursive: each parent comes before its children, so the root is always the
     * first element.
     */
    static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(views(g.getChildAt(i)));
        }
        return out;
    }

    /**
     * Returns every view in the subtree with the id, in pre-order; the list is empty when none
     * matches.
     */
    static List<View> withId(View root, int id) {
        List<View> out = new ArrayList<>();
        for (View v : views(root)) if (v.getId() == id) out.add(v);
        return out;
    }

    static void savePng(View root, File file) throws Exception {
        int w = root.getWidth(), h = root.getHeight();
        // A view that has never been laid out has zero size, and Bitmap.createBitmap rejects a
        // zero dimension, so it is measured and laid out at a fixed 1080 by 1920 first.
        if (w == 0 || h == 0) {
            w = 1080;
            h = 1920;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // file must have a parent path, because getParentFile returns null for a bare name.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
