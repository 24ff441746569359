/*
 * Shows the post catalogue as a tabbed pager with recent, most liked and most viewed tabs, plus a
 * user-likes tab while the user has likes, and turns item taps into a detail screen or a
 * cross-promotion and an interstitial every few taps. Nothing is built in onCreate: onResume sends
 * the user to the splash screen while the APPSTATUS "restart" flag is set, and otherwise runs
 * loadView then fillView once, guarded by wasFilled. On its first run only, loadView also sets up
 * the Realm listener and two local broadcast receivers, which onDestroy releases. Taps and
 * broadcasts share mListToView and mPostToView, while onViewChange and onLikeChange update counts
 * in the shared Data lists and re-sort them.
 */
package com.template.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.template.Adapters.ViewPagerAdapter;
import com.template.Application.App;
import com.template.Application.AppStatus;
import com.template.Config.Config;
import com.template.Listeners.OnClickItemTabListener;
import com.template.Listeners.OnDataPostsListener;
import com.template.Model.Data;
import com.template.Model.Post;
import com.template.Model.Promotion;
import com.template.R;
import com.template.UI.MaterialProgressBar;
import com.template.Utils.LikesComparator;
import com.template.Utils.RateManager;
import com.template.Utils.Settings;
import com.template.Utils.ViewsComparator;
import com.template.Widgets.SlidingTabLayout;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListActivity extends AppCompatActivity{

    private static final String TAG = "LISTACTIVITY";
    /**
     * Request code for the detail screen; onActivityResult refreshes the adapter only for results
     * carrying it.
     */
    private static final int DETAILKEY = 123;
    private Context mContext;
    private Toolbar mToolbar;
    private MaterialProgressBar mProgressbar;
    private ViewPager mPager;
    private ViewPagerAdapter mAdapter;
    private SlidingTabLayout mTabs;
    private Realm mRealm;
    private RealmChangeListener mRealmListener;
    /**
     * Set by the first onResume that passes the restart check, so views are built and filled once
     * per instance; broadcasts and detail-result failures rebuild them directly.
     */
    private boolean wasFilled = false;
    private Data mData;
    private Tracker mTracker;
    /**
     * Holds whichever Data list the last tap assigned; gotoDetail sends it whole and
     * PostStatsChangeListener indexes into it, and it stays empty until the first tap.
     */
    private List<Post> mListToView = new ArrayList<>();
    private List<String> mTabTitles = new ArrayList<>();
    /**
     * Index of the tapped post within mListToView, passed to the detail screen as "ITEM".
     */
    private int mPosition;
    /**
     * The post last tapped or reported by a stats broadcast; onLikeChange and onViewChange both
     * act on it.
     */
    private Post mPostToView;
    private AdView mAdView;
    private InterstitialAd mInterstitialAdmobAd;
    /**
     * Taps left before an interstitial is due; stored under "list" in APPCOUNTERS so the countdown
     * outlives the activity, and reset from Config's grid ad value whenever an ad is shown.
     */
    private int gridViewAdCounter;
    private Config mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the layout is set here; views and data are wired in loadView from onResume, so the
        // restart check runs before anything is built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mContext = this;
    }

    /**
     * Builds or rebuilds the pager, tabs, adapter and ads; it runs from onResume, both receivers
     * and onActivityResult, so per-run state is reset and one-time resources are guarded by mRealm
     * being null.
     */
    private void loadView() {

        // Instantiate objects
        mProgressbar = findViewById(R.id.progressbar);
        // Cleared so a rebuild starts from the three fixed tabs; setTabs adds the fourth only when
        // user likes exist.
        mTabTitles.clear();
        mTabTitles.add(getString(R.string.tab1));
        mTabTitles.add(getString(R.string.tab2));
        mTabTitles.add(getString(R.string.tab3));

        // Load Toolbar
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // ViewPager and its adapters use support library
        // fragments, so use getSupportFragmentManager.
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mTabTitles, mTabTitles.size(),
                new OnClickItemTabListener() {

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {

                    }

                    @Override
                    public void onClickItemTabListener(int idx, int pos) {
                        // Forwards the tab index and item position reported by the adapter to
                        // onItemTabSelected.
                        onItemTabSelected(idx, pos);
                    }
                });

        // Setup Viewpager and Tabs
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // The pager stays hidden behind the spinner until setDataInView runs with data available.
        mPager.setVisibility(View.INVISIBLE);
        mProgressbar.setVisibility(View.VISIBLE);

        mTabs = findViewById(R.id.tabs);
        mTabs.setDistributeEvenly(true);
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(mContext, R.color.colorPrimaryDark);
            }

        });

        // Binds the tab strip to the pager so it shows one tab per adapter page; setTabs calls
        // this again after changing the page count.
        mTabs.setViewPager(mPager);

        // Get data instance
        mData = Data.getInstance(mContext);

        // The Realm instance, its listener and the receivers are set up on the first run only;
        // onDestroy releases them.
        if (mRealm == null) {
            // Get a default Realm instance, this will be available in the same thread
            mRealm = Realm.getDefaultInstance();
            mRealmListener = new RealmChangeListener() {
                @Override
                public void onChange() { // called on every Realm change

                    // Set users likes in local
                    onLikeChange();
                }
            };
            mRealm.addChangeListener(mRealmListener);

            // Declare receivers
            LocalBroadcastManager.getInstance(this).registerReceiver(PostStatsChangeListener, new IntentFilter("PostStatsChangeListener"));
            // Both receivers are matched by these exact action strings, so senders must use the
            // same names.
            LocalBroadcastManager.getInstance(this).registerReceiver(RestartGridListener, new IntentFilter("RestartGridListener"));
        }

        //Obtain the shared Tracker instance.
        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();

        // Get config
        mConfig = Config.getInstance(mContext);
        SharedPreferences prefs = mContext.getSharedPreferences("APPCOUNTERS", MODE_PRIVATE);
        // Resumes the stored ad countdown; with nothing stored yet it starts at Config's grid ad
        // value.
        gridViewAdCounter = prefs.getInt("list", mConfig.getAdGridView());

        // Load Admob Ad
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        fillInterstitialAd();
    }

    /**
     * Creates a fresh interstitial and starts loading it; it is called again right after each ad
     * is shown so a new one is ready for a later tap.
     */
    private void fillInterstitialAd() {
        // Create the interstitial.
        mInterstitialAdmobAd = new InterstitialAd(mContext);
        mInterstitialAdmobAd.setAdUnitId(mContext.getString(R.string.admob_interstitial));

        // Set the AdListener.
        mInterstitialAdmobAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // When the tap showed an ad, opening the detail screen waits until the ad closes,
                // so the user still reaches the post they chose.
                gotoDetail();
            }

            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdFailedToLoad(int errorCode) {}
        });

        // Load the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAdmobAd.loadAd(adRequest);
    }

    /**
     * Uses posts already held by the shared Data instance when there are any, otherwise fetches
     * them; a non-null response from fetch counts as an error and only shows a toast, leaving the
     * spinner visible.
     */
    private void fillView() {
        if (mData.getPosts().size() > 0) {
            setDataInView();
        } else {
            mData.fetch(new OnDataPostsListener() {

                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        Toast toast = Toast.makeText(mContext, R.string.errortoast, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        setDataInView();
                    }
                }
            });
        }
    }

    /**
     * Broadcast receiver to receive events when posts update their views
     */
    private BroadcastReceiver PostStatsChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no tapped list yet there is nothing to index, so the screen is rebuilt and
            // refilled instead.
            if (mListToView.size() == 0) {
                loadView();
                fillView();
            } else {

                // Get post to view in position and update view of everywhere
                int position = intent.getIntExtra("POSITION", -1);
                if (position != -1) {
                    mPostToView = mListToView.get(position);
                    // The local count is raised before onViewChange so its views == 1 check can
                    // recognise a first view.
                    mPostToView.incrView();

                    onViewChange();
                }
            }
        }
    };

    /**
     * Broadcast receiver to receive events requesting the grid to reload
     */
    private BroadcastReceiver RestartGridListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action rebuilds the pager and reloads the data from scratch.
            loadView();
            fillView();
        }
    };

    /**
     * View fetched data
     */
    private void setDataInView() {

        // Setup Viewpager and Tabs
        setTabs();
        // setTabs runs first so the adapter already has the right number of pages when it receives
        // the data.
        mAdapter.onDataChanged(mData);

        mPager.setVisibility(View.VISIBLE);
        mProgressbar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {

        // Destroy receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(PostStatsChangeListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(RestartGridListener);

        // Destroy Realm listener; there is none when a restart left before loadView ran
        if (mRealm != null) {
            mRealm.removeChangeListener(mRealmListener); // remove a specific change listener
            mRealm.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        new AppStatus(mContext).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = this.getSharedPreferences("APPSTATUS", MODE_PRIVATE);
        // Defaults to true, so until SplashActivity has stored false every resume redirects to the
        // splash screen.
        boolean restart = prefs.getBoolean("restart", true);
        if (restart) {
            gotoSplash();
        } else {
            if (!wasFilled) {
                wasFilled = true;

                loadView(); // Load and validate views
                fillView(); // Fetch all items from server to fill
            }

            // The rating prompt and analytics run on every resume that passes the restart check,
            // not only the first.
            RateManager.showDialogIfNeeded(this);

            mTracker.setScreenName("Screen-" + TAG);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UserNavigation")
                    .setAction("ListView")
                    .build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu ) {
        getMenuInflater().inflate( R.menu.menu_list, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item ) {
        // The five listed items go to Settings.action and count as handled; any other item falls
        // through to the superclass, whose result is returned.
        boolean processed = true;
        switch( item.getItemId() ) {
            case R.id.action_share:
            case R.id.action_rate:
            case R.id.action_more:
            case R.id.action_nots:
            case R.id.action_privacy:
                Settings.action(this , item );
                break;

            default:
                processed = super.onOptionsItemSelected( item );
                break;
        }
        return processed;
    }

    /**
     * A tap on position 0 of any of the first three tabs opens the first promotion in the store
     * while promotions exist; every other tap, including every tap on the user-likes tab, opens a
     * post.
     */
    private void onItemTabSelected(int tab, int position) {

        if (tab != 3 && position == 0 && mData.getPromotion().size() > 0) {

            Promotion promotion = mData.getPromotion().get(position);
            // The web store prefix is stripped to leave the package id: a link ending in
            // ?id=com.example.app gives com.example.app, which feeds both the event and the market
            // URL.
            String packageId = promotion.getLink().replace("https://play.google.com/store/apps/details?id=", "");
            String tabName = "";
            switch (tab) {
                case 0:
                    tabName = "Recent";
                    break;
                case 1:
                    tabName = "MostLiked";
                    break;
                case 2:
                    tabName = "MostViewed";
                    break;
            }
            // For tab 0 and package com.example.app this sends category CrossPromotion::2::Recent
            // with action com.example.app::0.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CrossPromotion::2::" + tabName)
                    .setAction(packageId + "::" + position)
                    .build());

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(getString(R.string.market_url), packageId)));
            startActivity(intent);
        } else {

            mListToView = new ArrayList<>();
            // Tabs 0 to 3 map to the recent, likes, views and user-likes lists; any other index
            // keeps the empty list created above.
            switch (tab) {
                case 0:
                    mListToView = mData.getPosts();
                    break;
                case 1:
                    mListToView = mData.getLikes();
                    break;
                case 2:
                    mListToView = mData.getViews();
                    break;
                case 3:
                    mListToView = mData.getUserLikes();
                    break;
            }
            mPostToView = mListToView.get(position);
            // Raises the post's local view count; onViewChange later checks it and registers the
            // view.
            mPostToView.incrView();
            mPosition = position;

            // Decrement counter
            SharedPreferences prefs = mContext.getSharedPreferences("APPCOUNTERS", MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            // The decrement is stored before the ad check, so taps made while no ad is loaded keep
            // counting down past zero.
            editor.putInt("list", --gridViewAdCounter);
            editor.commit();

            // Show interstitial
            if (mInterstitialAdmobAd != null && mInterstitialAdmobAd.isLoaded()) {
                // With a Config value of 3, the stored counter goes 2, 1, then 0 on the third tap,
                // which shows a loaded ad and resets to 3; if no ad was loaded it moves on to -1,
                // and the next tap with a loaded ad shows it.
                if (gridViewAdCounter <= 0) {
                    gridViewAdCounter = mConfig.getAdGridView();
                    editor.putInt("list", gridViewAdCounter);
                    editor.commit();
                    mInterstitialAdmobAd.show();
                    // A shown interstitial cannot be shown again, so a new one is created and
                    // loaded for the next cycle.
                    fillInterstitialAd();
                } else {
                    gotoDetail();
                }
            } else {
                gotoDetail();
            }
            // The view count is registered on the UI thread, which also reads and sorts these
            // lists.
            Runnable runnable = new Runnable() {
                public void run() {
                    onViewChange();
                }
            };
            runOnUiThread(runnable);
        }

    }

    private void gotoSplash() {
        // Move to splash activity if app needs a restart
        Intent i = new Intent(getApplicationContext(), SplashActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task, leaving the
        // splash screen as the only screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void gotoDetail() {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("ITEM", mPosition);
        // The cast requires the selected Data list to be an ArrayList; the detail screen receives
        // the whole list plus the tapped index.
        intent.putParcelableArrayListExtra("DATA", (ArrayList<Post>) mListToView);
        startActivityForResult(intent, DETAILKEY);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DETAILKEY:
                try {
                    // Refreshes the pages with counts changed on the detail screen; if that
                    // throws, the whole screen is rebuilt and refilled.
                    mAdapter.onDataChanged(mData);
                } catch (Exception e) {
                    loadView();
                    fillView();
                }
                break;
        }
    }

    //*****************************************//
    //************* BUSINESS LOGIC ************//
    //*****************************************//

    /**
     * Add or remove the user likes tab depending on the user likes
     */
    private void setTabs() {

        // The fourth tab exists only while the user has likes; the title check keeps repeated
        // calls from adding the title twice.
        if (mData.getUserLikes().size() > 0) {
            if (!mTabTitles.contains(getString(R.string.tab4))) {
                mTabTitles.add(getString(R.string.tab4));
            }
            mAdapter.addTab(getString(R.string.tab4));
        } else {
            mTabTitles.remove(getString(R.string.tab4));
            // Page index 3 is the user-likes tab.
            mAdapter.deleteTab(3);
        }

        mTabs.setViewPager(mPager);
    }

    /**
     * Runs on every Realm change: reloads the user's likes, adds the current post to the likes
     * list on its first like, raises its like count if Realm shows it liked, then stores the
     * likes, refreshes tabs and re-sorts the likes list.
     */
    private void onLikeChange() {

        List<Post> results = mData.fetchUserLikes(mRealm);

        // Check if user add that post to his favourites
        if (results.size() > mData.getUserLikes().size()) {
            if (mPostToView.getStats() != null && mPostToView.getLikes() == 0) {
                mData.addPost(Data.Array.LIKES, mPostToView);
            }
        }

        // Increment likes if post is liked locally
        Post likeLocal = mPostToView.isLiked(mRealm);
        if (likeLocal != null) {
            mPostToView.incrLike();
        }

        // Stored only after the size comparison above, which needs the previous list.
        mData.setUserLikes(results);

        // Update view
        setTabs();

        //Update Likes position
        Collections.sort(mData.getLikes(), new LikesComparator());
    }

    /**
     * Adds the post to the views list when its count shows a first view, registers the view
     * through the post, and re-sorts that list by views.
     */
    private void onViewChange() {

        // Check if post is in other tab before adding view
        if (mPostToView.getStats() != null && mPostToView.getViews() == 1) {
            mData.addPost(Data.Array.VIEWS, mPostToView);
        }

        // Register view
        mPostToView.view(mContext);

        //Update Views position
        Collections.sort(mData.getViews(), new ViewsComparator());
    }
}
