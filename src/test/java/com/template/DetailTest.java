package com.template;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.template.Activities.DetailActivity;
import com.template.Activities.ListActivity;
import com.template.Model.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppTest {
    /**
     * Kept so tests can check the list's Data and tabs after the detail has changed them.
     */
    private ListActivity list;

    /** The detail pager opened from the Recent cell at that position, its ad loaded. */
    private ActivityController<DetailActivity> openDetail(int position) throws Exception {
        list = openList();
        cells(list, 0).get(position).performClick();
        // follow passes the intent through a Parcel, so the detail gets its own copy of the posts,
        // as on a device.
        ActivityController<DetailActivity> detail = follow(list, DetailActivity.class);
        // Runs the posted work before the test acts, such as the view count for the opening page
        // and the ad load.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /**
     * Index of the page the detail pager shows; the arrows move it by one.
     */
    private static int page(DetailActivity detail) {
        return ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void arrowsAndSwipesMovePagesClampedAndCountViews() throws Exception {
        // Position 1 is p6, and its view reaching 1 on the backend shows that the opening page is
        // counted before the arrows are tried.
        DetailActivity detail = openDetail(1).get();
        waitFor(() -> backend.social("p6").getLong("views") == 1);
        detail.findViewById(R.id.left).performClick();
        // The second left click is made at page 0 and must leave the pager there.
        detail.findViewById(R.id.left).performClick();
        assertEquals(0, page(detail));
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(5);
        // Page 5 is the last page for this data, so the right arrow keeps it at 5.
        detail.findViewById(R.id.right).performClick();
        assertEquals(5, page(detail));

        // p8 at 0 and p1 at 5, each once, in the list and on the backend.
        waitFor(() -> Data.getInstance(list).getPosts().get(0).getViews() == 2500001 && Data.getInstance(list).getPosts().get(5).getViews() == 341
                && backend.social("p8").getLong("views") == 2500001 && backend.social("p1").getLong("views") == 341);
    }

    @Test
    public void gridReloadStillCountsEachPageChangeAndLikeOnce() throws Exception {
        DetailActivity detail = openDetail(1).get();
        // A cell that fails to bind asks the list to reload its grid.
        LocalBroadcastManager.getInstance(list).sendBroadcast(new Intent("RestartGridListener"));
        // Lets the list handle the broadcast and rebuild its grid before the detail acts.
        shadowOf(Looper.getMainLooper()).idle();

        detail.findViewById(R.id.left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.like).performClick();
        // One view and one like on p8 must raise each count by exactly one; counting either twice
        // would show as 2500002 or 152.
        assertEquals(2500001, Data.getInstance(list).getPosts().get(0).getViews(), 0);
        assertEquals(151, Data.getInstance(list).getPosts().get(0).getLikes(), 0);
    }

    @Test
    public void likeStoresSendsAndShowsMyLikesUnlikeRemovesIt() throws Exception {
        DetailActivity detail = openDetail(1).get();
        TextView like = detail.findViewById(R.id.like);
        // The glyph of a post not yet liked; the test only compares it with the one shown after a
        // like.
        assertEquals("\ue801", like.getText().toString());

        // The glyph and toast change at once, while the backend count arrives later, hence the
        // waitFor.
        like.performClick();
        assertEquals("\ue800", like.getText().toString());
        assertEquals(detail.getString(R.string.likesaved), ShadowToast.getTextOfLatestToast());
        waitFor(() -> backend.social("p6").getLong("likes") == 1);
        assertEquals(1.0, Data.getInstance(list).getPosts().get(1).getLikes(), 0);
        // A fourth tab appears once the user has a like, and p6 is its first cell, with no
        // promotion cell ahead of it.
        assertEquals(4, ((ViewPager) list.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("p6", cell(cells(list, 3).get(0)));

        like.performClick();
        assertEquals("\ue801", like.getText().toString());
        waitFor(() -> backend.social("p6").getLong("likes") == 0);
        assertTrue(Data.getInstance(list).getUserLikes().isEmpty());
        // Unliking the only liked post empties getUserLikes and drops that tab again.
        assertEquals(3, ((ViewPager) list.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void shareOffersThePhotoInAChooser() throws Exception {
        // Position 2 is p5, and the photo file is named after the post id.
        DetailActivity detail = openDetail(2).get();
        detail.findViewById(R.id.share).performClick();
        // The chooser starts only after the photo is ready, so it is awaited instead of read at
        // once.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent, which carries the photo as its EXTRA_STREAM
        // uri.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri photo = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(photo.toString(), photo.toString().endsWith("post-p5.jpg"));
    }

    @Test
    public void saveWritesThePhotoToPictures() throws Exception {
        DetailActivity detail = openDetail(2).get();
        detail.findViewById(R.id.download).performClick();
        // Saving ends with a toast, which marks when the file has been written.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());
        // Robolectric's public Pictures directory, with the same post-<id>.jpg name as for
        // sharing.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "post-p5.jpg");
        assertTrue(photo.length() > 0);
    }

    @Test
    public void wallpaperIsSetToThePhoto() throws Exception {
        DetailActivity detail = openDetail(2).get();
        detail.findViewById(R.id.setwallpaper).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
        // The wallpaper shadow keeps the bitmap it was given, and its width must match p5's photo
        // from the backend.
        assertEquals(96, shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
    }

    @Test
    public void backAndUpCountDownToTheInterstitial() throws Exception {
        DetailActivity detail = openDetail(1).get();
        // Back finishes the detail and lowers the detail countdown in APPCOUNTERS by one, to 2.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        assertEquals(2, detail.getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE).getInt("detail", 0));

        // The list opened by openDetail is still there, so a second detail opens from the same
        // cell without the splash.
        cells(list, 0).get(1).performClick();
        detail = follow(list, DetailActivity.class).get();
        assertFalse(detail.isFinishing());
        // Up in the action bar leaves the same way as back, taking the countdown from 2 to 1.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
        assertEquals(1, detail.getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE).getInt("detail", 0));
    }
}
