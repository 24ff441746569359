/*
 * Shows a swipeable pager of posts, starting at the index passed in the launching intent, with
 * arrow, like, share, download and wallpaper buttons handled by onPageClick and onActionClick.
 * Each page change broadcasts the new index, counts a view, refreshes the like glyph and sends an
 * analytics event. Leaving by back or the up button counts down a stored counter. When that
 * counter reaches zero and an interstitial is loaded, the ad is shown and closing it finishes the
 * screen. onResume sends the user to the splash screen while the stored restart flag is set, and
 * the two local receivers registered in onCreate are removed in onDestroy.
 */
package com.template.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.template.Adapters.PhotoPagerAdapter;
import com.template.Application.App;
import com.template.Application.AppStatus;
import com.template.Config.Config;
import com.template.Data.net.Net;
import com.template.Model.Post;
import com.template.R;
import com.template.Utils.Action;
import com.template.Utils.RateManager;
import com.template.Utils.Settings;

import io.realm.Realm;

import java.util.List;

public class DetailActivity extends AppCompatActivity {
private static final String TAG = "DetailActivity";

    private Tracker mTracker;
    private Toolbar mToolbar;
    private Post mPost;
    private List<Post> mPosts;
    private ViewPager mPager;
    private PhotoPagerAdapter mAdapter;
    private Action mAction;
    private Context mContext;
    /**
     * Index of the shown post in mPosts. It is set from the intent, then kept in step by
     * onPageSelected and onPageClick.
     */
    private int mPosition;
    private AdView mAdView;
    private InterstitialAd mInterstitialAdmobAd;
    /**
     * Exits left before an interstitial may show. It is loaded from the APPCOUNTERS preferences
     * and written back on every change, so it carries across launches.
     */
    private int detailViewAdCounter;
    private Config mConfig;
    private boolean isFingerSwipe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        mContext = this;
        mAction = new Action(mContext);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/feedsfont.ttf");
        TextView leftIcon = findViewById(R.id.left);
        leftIcon.setTypeface(font);

        TextView rightIcon = findViewById(R.id.right);
        rightIcon.setTypeface(font);

        TextView likeIcon = findViewById(R.id.like);
        likeIcon.setTypeface(font);

        TextView shareIcon = findViewById(R.id.share);
        shareIcon.setTypeface(font);

        TextView downloadIcon = findViewById(R.id.download);
        downloadIcon.setTypeface(font);

        TextView wallpaperIcon = findViewById(R.id.setwallpaper);
        wallpaperIcon.setTypeface(font);

        Intent listIntent = getIntent();

        // The ITEM extra must be present and hold an Integer; a missing extra makes the cast or
        // the unboxing throw.
        mPosition = (Integer) listIntent.getExtras().get("ITEM");

        mPosts = listIntent.getParcelableArrayListExtra("DATA");

        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();

        mConfig = Config.getInstance(mContext);

        // Get ad counter
        SharedPreferences prefs = mContext.getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE);
        // A stored count takes precedence; the config value is used only when no count has been
        // saved yet.
        detailViewAdCounter = prefs.getInt("detail", mConfig.getAdDetailView());

        // Lets build some ADView
        mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                         .build();
        mAdView.loadAd(adRequest);
        // Load Interstitial
        fillInterstitialAd();

        // An empty list skips the pager, adapter, like glyph and result setup; otherwise mPosition
        // must be a valid index or get throws.
        if (mPosts.size() > 0) {
            mPost = mPosts.get(mPosition);
            mAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), mContext, mPosts);
            mPager = findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);
            // The start page is set before the listener is added, so it gets no broadcast and no
            // view increment; its like glyph is set further down instead.
            mPager.setCurrentItem(mPosition);

            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Update main list
                    Intent intent = new Intent("PostStatsChangeListener");
                    // The index lets any receiver of this action find the changed post in its own
                    // list.
                    intent.putExtra("POSITION", position);
                    LocalBroadcastManager
                            .getInstance(mContext)
                            .sendBroadcast(intent);
                    
                    mPosition = position;

                    incrViews(position);
                    // Update like icon
                    TextView likeIcon = findViewById(R.id.like);
                    Post post = mPosts.get(position);

                    Realm realm = Realm.getDefaultInstance();
                    // A non-null result from isLiked selects the first glyph and null selects the
                    // second; the Realm instance is closed right after the check.
                    if (post.isLiked(realm) != null) {
                        likeIcon.setText("\ue800");
                    } else {
                        likeIcon.setText("\ue801");
                    }
                    realm.close();

                    String userAction = "TouchSwipe";
                    // Only onPageClick sets the flag, so "FingerSwipe" marks a change made by the
                    // arrow buttons. Clearing it makes the next swipe report "TouchSwipe".
                    if (isFingerSwipe) {
                        isFingerSwipe = false;
                        userAction = "FingerSwipe";
                    }
                    // Google Analytics
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("UserNavigation")
                            .setAction(userAction)
                            .build());

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            Post post = mPosts.get(mPosition);

            Realm realm = Realm.getDefaultInstance();
            if (post.isLiked(realm) != null) {
                likeIcon.setText("\ue800");
            } else {
                likeIcon.setText("\ue801");
            }
            realm.close();

            Intent resultIntent = new Intent();
            // RESULT_OK, with an empty intent, is set only when there were posts to show.
            setResult(RESULT_OK, resultIntent);
        }

        // Both receivers are unregistered in onDestroy using these same field instances, so the
        // fields must not be reassigned.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(
                        PhotoLoadedListener,
                        new IntentFilter("PhotoLoadedListener")
                );
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(
                        RestartDetailListener,
                        new IntentFilter("RestartDetailListener")
                );
    }

    /**
     * Receives photo loaded events; does nothing with them
     */
    private BroadcastReceiver PhotoLoadedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Closes this screen when asked to restart Detail
     */
    private BroadcastReceiver RestartDetailListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any local broadcast with this action closes the screen, with no further checks.
            finish();
        }
    };

    /*
    * Fill interstitial
    * */
    private void fillInterstitialAd() {
        // A new ad object is built on each call. Its listener finishes the activity once a shown
        // ad is closed, so the ad takes the place of the normal exit.
        mInterstitialAdmobAd = new InterstitialAd(mContext);
        mInterstitialAdmobAd.setAdUnitId(mContext.getString(R.string.admob_interstitial));
        mInterstitialAdmobAd.setAdListener(new AdListener() {
            public void onAdLoaded() {}
            public void onAdFailedToLoad(int errorCode) {}
            public void onAdOpened() {}
            public void onAdLeftApplication() {}
            public void onAdClosed() {finish();}
        });
        // The request registers one test device id with the ad library.
        AdRequest adRequest = new AdRequest.Builder()
                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                .build();
        mInterstitialAdmobAd.loadAd(adRequest);
    }

    private void decrementAdCounter() {
        SharedPreferences preferences = mContext.getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // The pre-decrement stores the new value, and commit writes it synchronously. Nothing here
        // stops the count from going below zero.
        editor.putInt("detail", --detailViewAdCounter);
        editor.commit();

    }
    /*
    * Show interstitial
    * */
    private void showInterstitial() {
        // Example with a config value of 3: exits store 2, then 1, then 0. At 0 the counter is
        // reset to 3 and saved before the ad shows. A value below zero, left by exits made while
        // no ad was loaded, also triggers the ad.
        if (detailViewAdCounter <= 0) {
            detailViewAdCounter = mConfig.getAdDetailView();

            SharedPreferences preferences = mContext.getSharedPreferences("APPCOUNTERS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt("detail", detailViewAdCounter);
            editor.commit();

            mInterstitialAdmobAd.show();
        } else {
            // With the count still above zero, the screen closes without an ad.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The count drops on every back press, including when no ad is loaded and the default back
        // handling runs.
        decrementAdCounter();
        if (mInterstitialAdmobAd != null && mInterstitialAdmobAd.isLoaded()) {
            showInterstitial();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(PhotoLoadedListener);
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(RestartDetailListener);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A new AppStatus is built and executed on every pause.
        new AppStatus(mContext).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing flag counts as true, so unless false has been stored, every resume leads to
        // the splash screen.
        boolean restart = getSharedPreferences("APPSTATUS", Context.MODE_PRIVATE).getBoolean("restart", true);

        if (restart) {
            gotoSplash();
        } else {
            RateManager.showDialogIfNeeded(this);

            mTracker.setScreenName("Screen-" + TAG);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UserNavigation")
                    .setAction("DetailView")
                    .build());
        }
    }

    private void gotoSplash() {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // NEW_TASK combined with CLEAR_TASK clears the current task, which removes this activity
        // along with the rest of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up uses the same counter as back but shows an ad only when one is loaded. The call
            // still falls through to super below.
            case android.R.id.home:
                decrementAdCounter();
                if (mInterstitialAdmobAd != null && mInterstitialAdmobAd.isLoaded()) {
                    showInterstitial();
                }
                break;
            default:
                // All other items go to Settings.action, and the result of super is returned for
                // them as well.
                Settings.action(this, item);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPageClick(View v) {
        // The position is read from the pager rather than from mPosition, so a tap starts from the
        // page actually shown.
        mPosition = mPager.getCurrentItem();
            // The view tag must parse as an int. Tag 0 moves back, tag 1 moves forward, and any
            // other value keeps the page. Example with 5 posts: at index 4, tag 1 stays at 4; at
            // index 2, tag 0 gives 1.
            int which = Integer.parseInt(v.getTag().toString());
            switch (which) {
                case 0:
                    if (mPosition > 0) {
                        mPosition--;
                    }
                    break;
                case 1:
                    if (mPosition < mPosts.size() - 1) {
                        mPosition++;
                    }
                    break;
            }

            // Set before setCurrentItem so onPageSelected reports this change as "FingerSwipe".
            // An arrow tap at either end changes no page and leaves the flag clear.
            isFingerSwipe = mPosition != mPager.getCurrentItem();
            mPager.setCurrentItem(mPosition, true);
    }

    public void onActionClick(View v){
        // Tag 0 toggles the like. Tags 1, 2 and 3 choose share, download and wallpaper, and any
        // other value runs the action with INIT.
        int which = Integer.parseInt(v.getTag().toString());

        if (which == 0) {
            incrLikes(mPager.getCurrentItem());
        } else {
            Action.Actions action = Action.Actions.INIT;
            switch (which) {
                case 1:
                    action = Action.Actions.SHAREPHOTO;
                    break;
                case 2:
                    action = Action.Actions.DOWNLOADPHOTO;
                    break;
                case 3:
                    action = Action.Actions.SETWALLPAPER;
                    break;
            }

            mAction.setAction(action);
            Post post = mPosts.get(mPager.getCurrentItem());

            // The post image is loaded into the imagehide view through the shared Volley
            // ImageLoader. That view is then passed to the action together with the post.
            NetworkImageView image = findViewById(R.id.imagehide);
            ImageLoader imageLoader = Net.getInstance(mContext).getImageLoader();
            image.setImageUrl(post.getImage(), imageLoader);

            mAction.run(post, image);
        }
    }

    /**
     * Update views on page change
     * @param position
     */
    private void incrViews(int position) {
        Post post = mPosts.get(position);
        // The same post object is put back at its own index, so list order and size stay as they
        // were before the adapter is told about that position.
        post.incrView();

        mPosts.remove(position);
        mPosts.add(position, post);
        mAdapter.onDataChanged(mPosts, position);
    }

    /**
     * Update likes and icon for current page
     * @param position
     */
    private void incrLikes(int position) {
        TextView likeIcon = findViewById(R.id.like);
        Post post = mPosts.get(position);

        Realm realm = Realm.getDefaultInstance();
        // A liked post gets the second glyph. An unliked one gets the first glyph, an incremented
        // like count and a toast. post.like is called in both cases with the open Realm, which is
        // closed only afterwards.
        if (post.isLiked(realm) != null) {
            likeIcon.setText("\ue801");
        } else {
            likeIcon.setText("\ue800");
            post.incrLike();
            Toast.makeText(mContext, mContext.getString(R.string.likesaved), Toast.LENGTH_LONG).show();
        }

        post.like(mContext, realm);
        realm.close();
        mPosts.remove(position);
        mPosts.add(position, post);

        mAdapter.onDataChanged(mPosts, position);
    }
}
