/*
 * Supplies pages of post grids for a tabbed pager. Each page is a GridFragment built from its tab
 * index and a Parcelable click listener stored in its arguments. When its view is built, a
 * GridFragment reads its list from the shared Data singleton, so rebuilding the pages is what
 * refreshes them, and POSITION_NONE forces that rebuild on every notify. addTab and deleteTab
 * change the title list and the count together and then notify the pager. A click comes back to
 * the listener as a tab and a position.
 */
package com.template.Adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.template.Listeners.OnClickItemListener;
import com.template.Listeners.OnClickItemTabListener;
import com.template.Model.Data;
import com.template.Model.Post;
import com.template.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One grid of posts per tab: Recent, Most liked, Most viewed and, while the user has likes, My
 * likes.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> mTitles;
    private int mCount;
    private OnClickItemTabListener mListener;

    public ViewPagerAdapter(FragmentManager fm, List<String> titles, int count, OnClickItemTabListener listener) {
        super(fm);
        // The adapter keeps its own copy of the titles, so addTab and deleteTab never change the
        // caller's list.
        mTitles = new ArrayList<>(titles);
        // The count comes from the caller. getPageTitle needs at least this many titles, and
        // addTab and deleteTab move both by one.
        mCount = count;
        mListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        return GridFragment.newInstance(position, mListener);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    /**
     * Every page is built again on a change, so each grid shows its list as it is now.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void onDataChanged(Data data) {
        // Rebuilds every page, and each one reads its list from Data again.
        notifyDataSetChanged();
    }

    /**
     * A tab that is already there is not added again.
     */
    public void addTab(String title) {
        // Titles are compared with equals, so a title already present is ignored.
        if (!mTitles.contains(title)) {
            mTitles.add(title);
            mCount++;
            notifyDataSetChanged();
        }
    }

    public void deleteTab(int position) {
        // A position at or past the count is ignored. The caller must pass a position that is not
        // negative.
        if (position < mCount) {
            mTitles.remove(position);
            mCount--;
            notifyDataSetChanged();
        }
    }

    public static class GridFragment extends Fragment {
        /**
         * Indexed by tab number, in the same order as the lists chosen in onCreateView, so tabs
         * run from 0 to 3.
         */
        private static final GridAdapter.Layout[] LAYOUTS = {
                GridAdapter.Layout.RECENT, GridAdapter.Layout.LIKES, GridAdapter.Layout.VIEWS, GridAdapter.Layout.DEFAULT};

        static GridFragment newInstance(int tab, OnClickItemTabListener listener) {
            Bundle args = new Bundle();
            args.putInt("TAB", tab);
            // The listener goes into the bundle as a Parcelable, which is why
            // OnClickItemTabListener extends Parcelable.
            args.putParcelable("LISTENER", listener);
            GridFragment fragment = new GridFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final int tab = getArguments().getInt("TAB");
            final OnClickItemTabListener listener = getArguments().getParcelable("LISTENER");
            Data data = Data.getInstance(getContext());
            // For example, tab 2 reads data.getViews(), and every tab past 2 falls through to the
            // user's likes.
            List<Post> posts = tab == 0 ? data.getPosts() : tab == 1 ? data.getLikes() : tab == 2 ? data.getViews() : data.getUserLikes();

            // The callback captures tab, so a click at grid position 5 on tab 1 reaches the tab
            // listener as (1, 5).
            GridAdapter adapter = new GridAdapter(getContext(), LAYOUTS[tab], new OnClickItemListener() {
                @Override
                public void onClickItemListener(int position) {
                    listener.onClickItemTabListener(tab, position);
                }
            });
            adapter.onDataChanged(posts);

            RecyclerView grid = new RecyclerView(getContext());
            // Uses the same column-count resource that PromotedAppsAdapter uses to size its cells.
            grid.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.grid_num_columns)));
            grid.setAdapter(adapter);
            return grid;
        }
    }
}
