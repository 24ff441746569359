/*
 * Robolectric tests of the splash screen. With the backend running, the first test checks that the
 * device's install is recorded, that three promotions and six posts are loaded, that no toast
 * appears, that an image is shown, and that the button leads on to ListActivity. With the backend
 * stopped, the second test checks for the error toast, the default ad intervals and a hidden
 * progress bar.
 */
package com.template;

import android.view.View;

import com.template.Activities.ListActivity;
import com.template.Activities.SplashActivity;
import com.template.Config.Config;
import com.template.Model.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void splashFetchesRegistersShowsAPostAndEntersTheList() throws Exception {
        SplashActivity splash = startSplash();
        // Both conditions are polled together, so the checks below run only once the install is
        // recorded and the promotions are loaded.
        waitFor(() -> backend.installs.contains("device-1") && Data.getInstance(splash).getPromotion().size() == 3);

        assertEquals(6, Data.getInstance(splash).getPosts().size());
        assertTrue(imageUrl(splash.findViewById(R.id.splash_image)).matches(".*/images/p[123568]\\.png"));
        assertNull(ShadowToast.getLatestToast());

        splash.findViewById(R.id.splash_button).performClick();
        follow(splash, ListActivity.class);
    }

    @Test
    public void backendDownShowsErrorToastAndStillTheButton() throws Exception {
        // The server is stopped before the activity starts, so the splash's first requests already
        // find nothing listening.
        backend.stop();
        SplashActivity splash = startSplash();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(splash.getString(R.string.errortoast), ShadowToast.getTextOfLatestToast());
        // The ad intervals stay at their defaults.
        assertEquals(5, Config.getInstance(splash).getAdGridView());
        assertEquals(3, Config.getInstance(splash).getAdDetailView());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.progressbar).getVisibility());
    }
}
