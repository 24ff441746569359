package com.template;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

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
        for (String singleton : new String[]{"com.template.Model.Data", "com.template.Data.net.Net", "com.template.Config.Config"}) {
            staticField(Class.forName(singleton), "mInstance").set(null, null);
        }
        ((Collection<?>) staticField(io.realm.Realm.class, "STORE").get(null)).clear();
        ((Collection<?>) staticField(io.realm.Realm.class, "LISTENERS").get(null)).clear();
        org.json.JSONObject tags = (org.json.JSONObject) staticField(com.onesignal.OneSignal.class, "TAGS").get(null);
        while (tags.length() > 0) {
            tags.remove(tags.keys().next());
        }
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

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends android.app.Activity> ActivityController<T> follow(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null && type.getName().equals(intent.getComponent().getClassName()));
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
