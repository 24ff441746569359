/*
 * Shows a grid of promoted apps from the shared Data store. When the store holds none, it fetches
 * them first and shows an error toast if the fetch fails. Tapping an app logs an analytics event
 * with its package id and index, then opens a store page built from the market_url format. On
 * resume the screen sends the user to the splash screen while the stored restart flag is set, and
 * on pause it starts an AppStatus task and slides the screen down.
 */
package com.template.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.template.Adapters.PromotedAppsAdapter;
import com.template.Application.App;
import com.template.Application.AppStatus;
import com.template.Listeners.OnDataPostsListener;
import com.template.Model.Data;
import com.template.Model.Promotion;
import com.template.R;

public class FreeAppsActivity extends AppCompatActivity {
private static final String TAG = "FREEAPPSACTIVITY";

    private Toolbar mToolbar;
    private Context mContext;
    private Data mData;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_apps);
        mContext = this;
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The up button is hidden; the menu's dismiss item closes the screen instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        mData = Data.getInstance(mContext);

        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();

        // Cached promotions are shown at once. Only an empty list triggers a fetch, and the
        // callback runs fillView only when error is null.
        if (mData.getPromotion().size() > 0) {
            fillView();
        } else {
            mData.fetchPromotions(new OnDataPostsListener() {
                @Override
                public void onResponse(String error) {
                    if (error != null) {
                        Toast toast = Toast.makeText(mContext, R.string.errortoast, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        fillView();
                    }
                }
            });
        }
    }

    void fillView() {
        GridView gridview = findViewById(R.id.gridview);
        gridview.setAdapter(new PromotedAppsAdapter(mContext, mData.getPromotion()));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Promotion app = mData.getPromotion().get(position);
                // The store-details prefix is stripped to leave the package id. A link without
                // that prefix passes through unchanged and is used whole.
                String packageId = app.getLink().replace("https://play.google.com/store/apps/details?id=", "");

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("CrossPromotion::1")
                        .setAction(packageId + "::" + position)
                        .build());
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(String.format(getString(R.string.market_url), packageId))));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing restart flag counts as true, so the splash screen opens unless false has been
        // stored.
        boolean restart = getSharedPreferences("APPSTATUS", Context.MODE_PRIVATE).getBoolean("restart", true);

        if (restart) {
            gotoSplash();
        } else {
            mTracker.setScreenName("Screen-" + TAG);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UserNavigation")
                    .setAction("FreeAppsView")
                    .build());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        new AppStatus(this).execute();
        // The stay and slide_down animations replace the default transition when this screen is
        // left.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    private void gotoSplash() {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_freeapps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean found = true;
        switch (item.getItemId()) {
            case R.id.action_dismiss:
                finish();
                break;
            default:
                // Other items fall back to the framework, and its result is returned; the dismiss
                // item returns true.
                found = super.onOptionsItemSelected(item);
        }

        return found;
    }
}
