/*
 * Starts the app: fetches config, posts and promotions, registers the app to the user, loads an
 * interstitial and shows a random post image. The continue button appears once the interstitial
 * has loaded or failed; tapping it shows a loaded ad, and closing that ad or tapping without one
 * opens ListActivity. It also stores false for the APPSTATUS restart flag that ListActivity checks
 * on resume.
 */
package com.template.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.template.Application.App;
import com.template.Config.Config;
import com.template.Data.net.Net;
import com.template.Listeners.OnDataPostsListener;
import com.template.Listeners.OnPostRequestListener;
import com.template.Model.Data;
import com.template.Model.Post;
import com.template.R;
import com.template.UI.MaterialProgressBar;

import java.util.Random;

public class SplashActivity extends AppCompatActivity{

    private static final String TAG = "SPLASHACTIVITY";
    private Context mContext;
    private MaterialProgressBar mProgressbar;
    private NetworkImageView mImage;
    private Button mButton;
    private InterstitialAd mInterstitialAdmobAd;
    private Data mData;
    private Tracker mTracker;
    private Config mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Instantiate objects
        mContext = this;
        mProgressbar = findViewById(R.id.progressbar);
        mImage = findViewById(R.id.splash_image);
        mButton = findViewById(R.id.splash_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is reached either directly from here or through the ad listener's
                // onAdClosed.
                if (mInterstitialAdmobAd != null && mInterstitialAdmobAd.isLoaded()) {
                    mInterstitialAdmobAd.show();
                } else {
                    gotoList();
                }
            }
        });

        //Instantiate config
        mConfig = Config.getInstance(mContext);
        mConfig.fetch();

        //Instantiate data
        mData = Data.getInstance(mContext);
        mData.fetch(new OnDataPostsListener() {

            @Override
            public void onResponse(String response) {
                // A non-null response marks a failed fetch and only shows a toast; the image is
                // left unchanged.
                if (response != null) {
                    Toast toast = Toast.makeText(mContext, R.string.errortoast, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // nextInt needs a positive bound, so an empty post list falls back to the
                    // bundled image.
                    if (mData.getPosts().size() == 0) {
                        mImage.setDefaultImageResId(R.drawable.imageapp);
                    } else {
                        // Set random image
                        ImageLoader imageLoader = Net.getInstance(mContext).getImageLoader();
                        // nextInt(size) picks an index from 0 to size - 1, so any post can be
                        // chosen.
                        Post entry = mData.getPosts().get(new Random().nextInt(mData.getPosts().size()));
                        imageLoader.get(entry.getImage(), ImageLoader.getImageListener(mImage, 0, R.drawable.imageapp));
                        mImage.setImageUrl(entry.getImage(), imageLoader);
                    }
                }
            }
        });

        // Register app to user
        mData.setAppToUser(new OnPostRequestListener() {

            @Override
            public void onResponseOk(String response) {
                if (response != null) {
                    Log.i(TAG, response);
                }
            }

            @Override
            public void onResponseKo(String response) {
                if (response != null) {
                    Log.e(TAG, response);
                }
            }
        });

        // Instantiate promotions
        mData.fetchPromotions(new OnDataPostsListener() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.e(TAG, response);
                }
            }
        });

        // Load Admob Ad
        mInterstitialAdmobAd = new InterstitialAd(mContext);
        mInterstitialAdmobAd.setAdUnitId(mContext.getString(R.string.admob_interstitial));

        // Set the AdListener.
        mInterstitialAdmobAd.setAdListener(new AdListener() {

            // Loaded and failed both reveal the button, so it appears whether or not an ad is
            // ready; the click handler then decides whether to show the ad.
            @Override
            public void onAdLoaded() {
                showButton();
            }

            @Override
            public void onAdClosed() {
                gotoList();
            }

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdFailedToLoad(int errorCode) {
                showButton();
            }
        });

        // Load the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAdmobAd.loadAd(adRequest);

        // Clear the restart flag
        SharedPreferences settings = mContext.getSharedPreferences("APPSTATUS", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("restart", false);
        editor.commit();

        //Obtain the shared Tracker instance.
        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UserNavigation")
                .setAction("SplashView")
                .build());
    }

    /**
     * Hides the spinner and slides the button up by a ninth of the screen height while bringing
     * its alpha to 1 over 300 ms; on a 1920-pixel-tall screen, -1920 / 9 in integer math gives
     * -213 pixels.
     */
    private void showButton() {
        // Show view with the proper animation
        mProgressbar.setVisibility(View.INVISIBLE);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int height = metrics.heightPixels;
        mButton.animate().translationY(-height / 9).alpha(1.0f).setDuration(300);
    }

    private void gotoList() {
        // This activity is not finished, so it stays below the list in the back stack.
        Intent i = new Intent(mContext, ListActivity.class);
        startActivity(i);
    }
}
