/*
 * Plain JUnit tests, without Robolectric, of the pieces the UI tests rely on: mapping JSON to
 * posts and promotions, formatting stats and the two sort comparators. Each test builds its input
 * inline and checks the result directly.
 */
package com.template;

import com.template.Data.net.mapper.DataNetMapper;
import com.template.Data.net.mapper.PromotionNetMapper;
import com.template.Model.Post;
import com.template.Model.Promotion;
import com.template.Utils.LikesComparator;
import com.template.Utils.Utilities;
import com.template.Utils.ViewsComparator;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules that the jobs rest on: the mappers, the stats format and the list orders. */
public class RulesTest {
    /**
     * org.json's lenient parser accepts the single quotes, and %s fills isPremium, so one template
     * gives both kinds of post.
     */
    private static final String POST = "{'id':'a','isPremium':%s,'info':{'title':'t','url':'u','description':'d'},'social':{'likes':3,'views':4}}";

    @Test
    public void dataMapperSplitsPremiumAndRejectsIncompletePosts() throws Exception {
        DataNetMapper mapper = new DataNetMapper();
        JSONArray posts = new JSONArray("[" + String.format(POST, false) + "," + String.format(POST, true) + "]");
        // Each list takes only its own kind; the image comes from info.url and the views from
        // social.
        assertEquals(1, mapper.getList(posts).size());
        assertEquals(1, mapper.getPremiumList(posts).size());
        assertEquals("u", mapper.getList(posts).get(0).getImage());
        assertEquals(4.0, mapper.getPremiumList(posts).get(0).getViews(), 0);

        // isPremium is required, and an info or social object, when present, must be complete, or
        // the post maps to null.
        assertNull(mapper.getItem("{'id':'a'}"));
        assertNull(mapper.getItem("{'isPremium':false,'info':{'title':'t'}}"));
        assertNull(mapper.getItem("{'isPremium':false,'social':{'likes':1}}"));
        assertNull(mapper.getItem("not json"));
        // With only isPremium, the post still maps, with a null image and 0 likes.
        Post bare = mapper.getItem("{'isPremium':false}");
        assertNull(bare.getImage());
        assertEquals(0.0, bare.getLikes(), 0);
        // One element that is not a post object makes the whole list null, not a shorter list.
        assertNull(mapper.getList(new JSONArray("[1]")));
    }

    @Test
    public void promotionMapperTakesAbsentKeysAsNull() throws Exception {
        PromotionNetMapper mapper = new PromotionNetMapper();
        // Absent keys map to null instead of failing.
        Promotion promotion = mapper.getItem("{'link':'l'}");
        assertEquals("l", promotion.getLink());
        assertNull(promotion.getImage());
        assertNull(mapper.getItem("not json"));
        assertNull(mapper.getList(new JSONArray("['x']")));
    }

    @Test
    public void formatStatRanges() {
        // Below 10000 a number prints as is. From 10000 it is divided by 1000 with one decimal, so
        // 1000000 is still 1000.0K; larger values give 2.5M and 1.5B.
        assertEquals("9999", Utilities.formatStat(9999));
        assertEquals("10.0K", Utilities.formatStat(10000));
        assertEquals("1000.0K", Utilities.formatStat(1000000));
        assertEquals("2.5M", Utilities.formatStat(2500000));
        assertEquals("1.5B", Utilities.formatStat(1500000000));
    }

    @Test
    public void comparatorsSortMostFirst() {
        // The comparators show the last two arguments to be likes then views: few has 1 like and
        // 30 views, many has 20 likes and 2 views.
        Post few = new Post("few", null, null, null, null, null, null, 1, 30);
        Post many = new Post("many", null, null, null, null, null, null, 20, 2);
        List<Post> posts = new ArrayList<>(Arrays.asList(few, many));
        Collections.sort(posts, new LikesComparator());
        assertEquals(Arrays.asList(many, few), posts);
        Collections.sort(posts, new ViewsComparator());
        assertEquals(Arrays.asList(few, many), posts);
    }
}
