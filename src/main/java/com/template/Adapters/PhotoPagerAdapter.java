/*
 * Feeds a ViewPager with one fragment page per post in the list it holds. Each page carries its
 * post in its arguments bundle under "POST", and when its view is built it loads the photo through
 * the shared Net image loader and writes the post's stats line under it. onDataChanged swaps in a
 * new list, and because getItemPosition answers POSITION_NONE, every existing page is dropped and
 * made again from that list.
 */
package com.template.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.template.Data.net.Net;
import com.template.Model.Post;
import com.template.R;

import java.util.List;

/**
 * One page per post: its photo and its stats.
 */
public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    private List<Post> mPosts;

    public PhotoPagerAdapter(FragmentManager fm, Context context, List<Post> posts) {
        super(fm);
        // The list is held as given, not copied, so getCount and getItem read whatever list the
        // caller passed last.
        mPosts = posts;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions from 0 to getCount() - 1, so each one maps directly
        // onto an index of the list.
        return PhotoFragment.newInstance(mPosts.get(position));
    }

    @Override
    public int getCount() {
        return mPosts.size();
    }

    /**
     * Pages are built again on a change, so the stats shown are the post's current ones.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void onDataChanged(List<Post> posts, int position) {
        mPosts = posts;
        // Every page is rebuilt from the new list, because getItemPosition returns POSITION_NONE.
        notifyDataSetChanged();
    }

    public static class PhotoFragment extends Fragment {

        /**
         * Post is Parcelable, so it can sit in the arguments bundle and come back when the state
         * adapter recreates the fragment.
         */
        static PhotoFragment newInstance(Post post) {
            Bundle args = new Bundle();
            args.putParcelable("POST", post);
            PhotoFragment fragment = new PhotoFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Reads the post back under the same "POST" key that newInstance wrote.
            Post post = getArguments().getParcelable("POST");
            View view = inflater.inflate(R.layout.photo, container, false);
            ((NetworkImageView) view.findViewById(R.id.photo)).setImageUrl(post.getImage(), Net.getInstance(getContext()).getImageLoader());
            ((TextView) view.findViewById(R.id.stats)).setText(post.getStats());
            return view;
        }
    }
}
