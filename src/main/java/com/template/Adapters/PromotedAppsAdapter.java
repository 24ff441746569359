/*
 * Backs a grid of promotions by reusing the posts' "post" cell layout. Each new cell is sized as a
 * square whose side is the screen width divided by the grid column count. On every bind, the
 * cell's icon is loaded through Net's image loader and its title is set and shown.
 */
package com.template.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.template.Data.net.Net;
import com.template.Model.Promotion;
import com.template.R;

import java.util.List;

/**
 * The More apps cells: each promotion's icon under its title, in square cells like the posts.
 */
public class PromotedAppsAdapter extends BaseAdapter {

    private Context mContext;
    private List<Promotion> mPromotions;

    public PromotedAppsAdapter(Context context, List<Promotion> promotions) {
        mContext = context;
        mPromotions = promotions;
    }

    @Override
    public int getCount() {
        return mPromotions.size();
    }

    @Override
    public Object getItem(int position) {
        return mPromotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids only stay stable while the list does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only newly inflated cells are sized; a recycled convertView already carries its square
        // layout params.
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.post, parent, false);
            // For example, a 1080-pixel-wide screen with grid_num_columns of 3 gives a side of
            // 360; integer division drops any remainder.
            int side = mContext.getResources().getDisplayMetrics().widthPixels / mContext.getResources().getInteger(R.integer.grid_num_columns);
            v.setLayoutParams(new AbsListView.LayoutParams(side, side));
        }
        Promotion promotion = mPromotions.get(position);
        ((NetworkImageView) v.findViewById(R.id.imageThumb)).setImageUrl(promotion.getImage(), Net.getInstance(mContext).getImageLoader());
        TextView title = v.findViewById(R.id.textApp);
        title.setText(promotion.getTitle());
        // The title is made visible on every bind, whatever state the inflated or recycled cell
        // was in.
        title.setVisibility(View.VISIBLE);
        return v;
    }
}
