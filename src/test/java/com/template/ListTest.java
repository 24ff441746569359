/*
 * Checks the list screen: what each tab's grid shows and in which order, what tapping a post cell
 * or the promotion cell starts, and the interstitial countdown kept in APPCOUNTERS. Each test
 * enters through openList, so the backend's posts are loaded before any cell is read.
 */
package com.template;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.template.Activities.DetailActivity;
import com.template.Activities.ListActivity;
import com.template.Model.Data;
import com.template.Model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListTest extends AppTest {

    /**
     * Reads a tab as strings built by cell, each the image name then the visible stats, so a whole
     * grid compares as one list.
     */
    private static List<String> shown(ListActivity list, int tab) throws Exception {
        List<String> shown = new ArrayList<>();
        for (View cell : cells(list, tab)) {
            shown.add(cell(cell));
        }
        return shown;
    }

    @Test
    public void tabsShowPostsInTheirOrdersAfterPromotionZero() throws Exception {
        ListActivity list = openList();
        // Position 0 of each tab is the promotion cell, and tab 0 shows two stats per post where
        // the others show one; 12000 prints as 12.0K through formatStat.
        assertEquals("[app-quotes Free app, p6 0 0, p5 45 0, p3 3500 12.0K, p2 0 25, p1 12 340]", shown(list, 0).toString());
        assertEquals("[app-quotes Free app, p8 150, p5 45, p1 12]", shown(list, 1).toString());
        assertEquals("[app-quotes Free app, p3 12.0K, p1 340, p2 25]", shown(list, 2).toString());
        // p8 heads the views list but is missing from tab 2, whose position 0 the promotion takes.
        assertEquals("p8", Data.getInstance(list).getViews().get(0).getId());
    }

    @Test
    public void cellOpensDetailOnThatPostAndCountsItsView() throws Exception {
        ListActivity list = openList();
        // Cell 3 is p3, and the ITEM extra is that same index into the DATA list.
        cells(list, 0).get(3).performClick();

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("ITEM", -1));
        ArrayList<Post> posts = intent.getParcelableArrayListExtra("DATA");
        assertEquals("p3", posts.get(3).getId());
        // The local count goes from 12000 to 12001 at tap time, while the backend's count follows
        // asynchronously.
        assertEquals(12001.0, Data.getInstance(list).getPosts().get(3).getViews(), 0);
        waitFor(() -> backend.social("p3").getLong("views") == 12001);
    }

    @Test
    public void firstViewOfAPostAddsItToMostViewed() throws Exception {
        ListActivity list = openList();
        cells(list, 0).get(1).performClick();
        // p6 starts with 0 views, so only this first view puts it into getViews.
        waitFor(() -> backend.social("p6").getLong("views") == 1);
        assertTrue(Data.getInstance(list).getViews().contains(Data.getInstance(list).getPosts().get(1)));
    }

    @Test
    public void interstitialShowsAtGridCountdownZeroThenDetailOpens() throws Exception {
        ListActivity list = openList();
        // A countdown of 1 makes the next cell tap take it to zero; commit writes it before
        // returning, so the second openList reads it.
        list.getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE).edit().putInt("list", 1).commit();
        // A new list through the splash reads the stored countdown; the preferences survive
        // because freshApp runs only before the test.
        list = openList();
        cells(list, 0).get(1).performClick();

        // The countdown starts again from the backend's interval once the ad has shown.
        assertEquals(5, list.getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE).getInt("list", 0));
        assertEquals(DetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promotionCellOpensItsStorePage() throws Exception {
        ListActivity list = openList();
        // Position 0 of tab 1 is the app-quotes promotion, and tapping it opens a market: uri for
        // its package.
        cells(list, 1).get(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.quotes", intent.getDataString());
    }
}
