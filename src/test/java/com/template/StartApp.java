/*
 * Walks the app from the splash to a loaded list and dumps each screen. For each one it prints the
 * visible texts and image URLs and writes a PNG under target/screens. NATIVE graphics mode is what
 * makes draw produce real pixels.
 */
package com.template;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.template.Activities.ListActivity;
import com.template.Activities.SplashActivity;
import com.template.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app from SplashActivity under Robolectric against the backend stand-in, goes from
 * the splash to the list, prints what each screen shows and writes target/screens/<screen>.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        // Uses the same AppTest helpers as the tests, so it waits for the splash button the same
        // way.
        SplashActivity splash = AppTest.startSplash();
        show("splash", splash.getWindow().getDecorView());
        splash.findViewById(R.id.splash_button).performClick();
        ListActivity list = AppTest.follow(splash, ListActivity.class).get();
        waitFor(() -> list.findViewById(R.id.pager).getVisibility() == View.VISIBLE);
        // Lets the grid's images arrive.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        show("list", list.getWindow().getDecorView());
        // Shows whether the run reached the backend's install record.
        System.out.println("Installs recorded by the backend: " + backend.installs);
    }

    private static void show(String screen, View root) throws Exception {
        System.out.println("== " + screen);
        print(root, "  ");
        // The bitmap takes the root's laid-out size, and createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen + ".png");
        // Creates target/screens on the first run, relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + file + ")");
    }

    private static void print(View view, String indent) throws Exception {
        // An invisible view hides its whole subtree, which is skipped along with it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts and images without a URL print nothing, but their children are still walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view instanceof NetworkImageView && imageUrl(view) != null) {
            System.out.println(indent + "image: " + imageUrl(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent passes down unchanged, so the output is a flat list, not a tree.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
