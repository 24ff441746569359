/*
 * Binds a list of posts to square grid cells for a RecyclerView, showing a thumbnail plus like and
 * view counts chosen by the layout mode fixed at construction. onCreateViewHolder sizes each cell
 * from the screen width and wires a click chain: the cell's ViewHolder forwards the click to a
 * ViewHolderListener, which reads the position that onBindViewHolder stored as the view's tag and
 * hands it to the OnClickItemListener. In every mode except DEFAULT, position 0 shows the first
 * promotion from the shared Data instance instead of a post when any promotions exist. Posts
 * arrive through the constructor or through onDataChanged.
 */
package com.template.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.template.Data.net.Net;
import com.template.Listeners.OnClickItemListener;
import com.template.Model.Data;
import com.template.Model.Post;
import com.template.R;
import com.template.Utils.Utilities;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
    String TAG = "GRID_ADAPTER";

    /**
     * Selects which overlays onBindViewHolder shows: the like count for LIKES, the view count for
     * VIEWS, both for RECENT, the promotion label for PROMOTION and none for DEFAULT.
     */
    public enum Layout {
        DEFAULT,
        RECENT,
        LIKES,
        VIEWS,
        PROMOTION
    }

    /**
     * Internal hop between a ViewHolder's click and the adapter, which turns the clicked view into
     * a list position.
     */
    public interface ViewHolderListener {
        void onClickViewHolder(View v);
    }

    /**
     * Held by reference, not copied; it stays null until a list is supplied, and getItemCount
     * reports that as zero items.
     */
    private List<Post> mItems;
    private Context mContext;
    private OnClickItemListener mListener;
    /**
     * Fixed per adapter and handed to every ViewHolder it creates, so all cells share one mode.
     */
    private Layout mLayout;

    /**
     * Leaves mItems null, so the grid stays empty until onDataChanged supplies a list.
     */
    public GridAdapter(Context context, Layout layout, OnClickItemListener listener) {
        this.mContext = context;
        mLayout = layout;
        mListener = listener;
    }

    public GridAdapter(Context context, Layout layout, List<Post> items, OnClickItemListener listener) {
        this.mContext = context;
        mLayout = layout;
        mItems = items;
        mListener = listener;
    }

    /**
     * Swaps the list reference and redraws everything; there is no diffing, so every visible cell
     * rebinds.
     */
    public void onDataChanged(List<Post> items) {
        mItems = items;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.post, viewGroup, false);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        Integer numColumns = mContext.getResources().getInteger(R.integer.grid_num_columns);

        // Each cell is a square whose side is the screen width divided by the column count from
        // resources, using integer division; for example 1080 px over 3 columns gives 360 x 360
        // px. A column count of zero would throw ArithmeticException.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(dm.widthPixels / numColumns, dm.widthPixels / numColumns);
        v.setLayoutParams(lp);

        // The cast to Integer depends on onBindViewHolder having set the itemView tag to its
        // position before any click arrives.
        ViewHolder viewHolder = new ViewHolder(v, mLayout, new ViewHolderListener() {
            @Override
            public void onClickViewHolder(View v) {
                mListener.onClickItemListener((Integer) v.getTag());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GridAdapter.ViewHolder viewHolder, final int position) {
        Data data = Data.getInstance(mContext);

        // Fetched before the promotion check, so the position must be within mItems even when the
        // cell ends up showing a promotion.
        Post item = mItems.get(position);

        // Refreshed on every bind because holders are recycled; the click listener reads this tag
        // to report the current position.
        viewHolder.itemView.setTag(position);

        Context context = viewHolder.imageThumb.getContext();

        // At position 0, with at least one promotion and a mode other than DEFAULT, the cell shows
        // the first promotion's image, hides the stat views and shows the promotion label; the
        // early return skips loading the post's thumbnail.
        if (position == 0 && data.getPromotion().size() > 0 && viewHolder.mLayout != Layout.DEFAULT) {
            ImageLoader imageLoader = Net.getInstance(context).getImageLoader();
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/feedsfont.ttf");
            viewHolder.imageLoading.setTypeface(font);
            viewHolder.imageThumb.setImageUrl(data.getPromotion().get(position).getImage(), imageLoader);
            viewHolder.textTitle1.setVisibility(View.INVISIBLE);
            viewHolder.textTitle2.setVisibility(View.INVISIBLE);
            viewHolder.imageTitle1.setVisibility(View.INVISIBLE);
            viewHolder.imageTitle2.setVisibility(View.INVISIBLE);
            viewHolder.textPromotion.setVisibility(View.VISIBLE);
            return;
        }

        // Set up again on the normal path because the promotion branch returns before reaching
        // this point.
        ImageLoader imageLoader = Net.getInstance(context).getImageLoader();
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/feedsfont.ttf");
        viewHolder.imageLoading.setTypeface(font);

        // Every case sets the visibility of every overlay explicitly, since a recycled holder may
        // still carry the state of an earlier bind, including that of the promotion cell.
        try {
            switch (viewHolder.mLayout) {
                case LIKES:
                    viewHolder.textTitle1.setVisibility(View.VISIBLE);
                    viewHolder.textTitle2.setVisibility(View.INVISIBLE);
                    viewHolder.imageTitle1.setVisibility(View.VISIBLE);
                    viewHolder.imageTitle2.setVisibility(View.INVISIBLE);
                    viewHolder.imageTitle1.setTypeface(font);
                    // Glyph character drawn with the custom font set just above; the number beside
                    // it is formatted by Utilities.formatStat.
                    viewHolder.imageTitle1.setText("\uE800");
                    viewHolder.textTitle1.setText(Utilities.formatStat(item.getLikes()));
                    viewHolder.textPromotion.setVisibility(View.INVISIBLE);
                    break;
                case VIEWS:
                    viewHolder.textTitle1.setVisibility(View.VISIBLE);
                    viewHolder.textTitle2.setVisibility(View.INVISIBLE);
                    viewHolder.imageTitle1.setVisibility(View.VISIBLE);
                    viewHolder.imageTitle2.setVisibility(View.INVISIBLE);
                    viewHolder.imageTitle1.setTypeface(font);
                    viewHolder.imageTitle1.setText("\uE805");
                    viewHolder.textTitle1.setText(Utilities.formatStat(item.getViews()));
                    viewHolder.textPromotion.setVisibility(View.INVISIBLE);
                    break;
                case RECENT:
                    viewHolder.textTitle1.setVisibility(View.VISIBLE);
                    viewHolder.textTitle2.setVisibility(View.VISIBLE);
                    viewHolder.imageTitle1.setVisibility(View.VISIBLE);
                    viewHolder.imageTitle2.setVisibility(View.VISIBLE);
                    viewHolder.imageTitle1.setTypeface(font);
                    viewHolder.imageTitle1.setText("\uE800");
                    viewHolder.imageTitle2.setTypeface(font);
                    viewHolder.imageTitle2.setText("\uE805");
                    // RECENT shows both counts, likes in the first slot and views in the second,
                    // matching the two glyphs set above.
                    viewHolder.textTitle1.setText(Utilities.formatStat(item.getLikes()));
                    viewHolder.textTitle2.setText(Utilities.formatStat(item.getViews()));
                    viewHolder.textPromotion.setVisibility(View.INVISIBLE);
                    break;
                case PROMOTION:
                    viewHolder.textTitle1.setVisibility(View.INVISIBLE);
                    viewHolder.textTitle2.setVisibility(View.INVISIBLE);
                    viewHolder.imageTitle1.setVisibility(View.INVISIBLE);
                    viewHolder.imageTitle2.setVisibility(View.INVISIBLE);
                    viewHolder.textPromotion.setVisibility(View.VISIBLE);
                    break;
                case DEFAULT:
                    viewHolder.textTitle1.setVisibility(View.INVISIBLE);
                    viewHolder.textTitle2.setVisibility(View.INVISIBLE);
                    viewHolder.imageTitle1.setVisibility(View.INVISIBLE);
                    viewHolder.imageTitle2.setVisibility(View.INVISIBLE);
                    viewHolder.textPromotion.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Intent intent = new Intent("RestartGridListener");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        // Loaded on every non-promotion bind, so a recycled cell gets this post's image rather
        // than the one it showed before.
        viewHolder.imageThumb.setImageUrl(item.getImage(), imageLoader);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Looks up the cell's child views once and forwards clicks on the whole cell to its
     * ViewHolderListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public NetworkImageView imageThumb;
        public TextView textTitle1, textTitle2, textPromotion, imageTitle1, imageTitle2, imageLoading;
        public ViewHolderListener mListener;
        public Layout mLayout;

        public ViewHolder(View itemView, Layout layout, ViewHolderListener listener) {
            super(itemView);
            this.mListener = listener;
            // Clicks anywhere in the cell reach onClick with the itemView as the argument, which
            // is the view that carries the position tag.
            itemView.setOnClickListener(this);
            mLayout = layout;
            imageThumb = itemView.findViewById(R.id.imageThumb);
            textTitle1 = itemView.findViewById(R.id.textTitle1);
            textTitle2 = itemView.findViewById(R.id.textTitle2);
            imageTitle1 = itemView.findViewById(R.id.imageTitle1);
            imageTitle2 = itemView.findViewById(R.id.imageTitle2);
            imageLoading = itemView.findViewById(R.id.loading);
            textPromotion = itemView.findViewById(R.id.textApp);
        }

        @Override
        public void onClick(View v) {
            mListener.onClickViewHolder(v);
        }
    }
}
