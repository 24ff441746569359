package com.template;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.template.Activities.ListActivity;
import com.template.Activities.SplashActivity;
import com.template.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts with the backend stand-in running and the app's singletons, the Realm store
 * and the OneSignal tags empty, as on a fresh install.
 */
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void freshApp() throws Exception {
        for (String singleton : new String[]{"com.template.Model.Data", "com.template.Data.net.Net", "com.template.Config.Config",
                "android.support.v4.content.LocalBroadcastManager"}) {
            staticField(Class.forName(singleton), "mInstance").set(null, null);
        }
        ((Collection<?>) staticField(io.realm.Realm.class, "STORE").get(null)).clear();
        ((Collection<?>) staticField(io.realm.Realm.class, "LISTENERS").get(null)).clear();
        org.json.JSONObject tags = (org.json.JSONObject) staticField(com.onesignal.OneSignal.class, "TAGS").get(null);
        while (tags.length() > 0) {
            tags.remove(tags.keys().next());
        }
        // A device has its id; Robolectric's has none until it is set.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device-1");
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The cells of a tab's grid, with that tab selected. */
    public static java.util.List<View> cells(ListActivity list, int tab) throws Exception {
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<View> cells = new java.util.ArrayList<>();
        for (android.support.v4.app.Fragment page : list.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("TAB") == tab && page.getView() != null) {
                ViewGroup grid = (ViewGroup) page.getView();
                for (int i = 0; i < grid.getChildCount(); i++) {
                    cells.add(grid.getChildAt(i));
                }
            }
        }
        return cells;
    }

    /** What a grid cell shows: its image's name, then its stats. */
    public static String cell(View cell) throws Exception {
        String image = imageUrl(cell.findViewById(R.id.imageThumb));
        String text = image.substring(image.lastIndexOf('/') + 1).replace(".png", "");
        for (int id : new int[]{R.id.textTitle1, R.id.textTitle2, R.id.textApp}) {
            TextView label = cell.findViewById(id);
            if (label.getVisibility() == View.VISIBLE) {
                text += " " + label.getText();
            }
        }
        return text;
    }

    /** The URL that a NetworkImageView was given. */
    public static String imageUrl(View image) throws Exception {
        Field url = com.android.volley.toolbox.NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        return (String) url.get(image);
    }

    /** Runs the main looper, with the clock, until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Starts the splash and waits until its button has come up. */
    public static SplashActivity startSplash() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final View button = splash.findViewById(R.id.splash_button);
        waitFor(() -> button.getAlpha() == 1f);
        return splash;
    }

    /** Starts the activity that the given one started last, as the system would: its extras copied. */
    public static <T extends android.app.Activity> ActivityController<T> follow(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null && type.getName().equals(intent.getComponent().getClassName()));
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        intent.setExtrasClassLoader(type.getClassLoader());
        parcel.recycle();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** From the splash, the enter button, then the list filled with the backend's posts. */
    public static ListActivity openList() throws Exception {
        SplashActivity splash = startSplash();
        splash.findViewById(R.id.splash_button).performClick();
        final ListActivity list = follow(splash, ListActivity.class).get();
        waitFor(() -> list.findViewById(R.id.pager).getVisibility() == View.VISIBLE
                && ((ViewPager) list.findViewById(R.id.pager)).getChildCount() > 0);
        return list;
    }
}
