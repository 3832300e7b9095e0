/*
 * Shows one promo item as an icon with its download text in a horizontal row, and on tap logs an
 * analytics event and opens the item's market URL. The holder keeps the bound PromoItem for the
 * click handler. A layout listener gives the first and last rows an extra outer margin, so the
 * strip is inset at both ends.
 */
package com.selteno.launcher.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.dramerio.utilities.AppUtils;
import com.selteno.launcher.R;
import com.selteno.launcher.adapters.MoreAppsAdapter;
import com.selteno.launcher.model.promo.PromoItem;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.squareup.picasso.Picasso;

public class StoreItemHolder extends RecyclerView.ViewHolder
{
    private Context context;
    private PromoItem storeItem;

    private ImageView icon;
    private TextView title;

    private int padding;

    private MoreAppsAdapter tracker;

    public StoreItemHolder(View itemView, MoreAppsAdapter adapter)
    {
        super(itemView);

        tracker = adapter;

        context = itemView.getContext();
        // Read once here and reused as the left margin of position 0 and the right margin of the
        // last position.
        padding = (int) context.getResources().getDimension(R.dimen.bottom_sheet_more_apps_item_padding_x);

        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);

        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The category is prefixed with "games_", so a promo of category "arcade" is
                // logged as "games_arcade"; storeItem is the one set by the latest bind.
                UberAnalytics.getInstance().logThemeEvent(7, "ClickStoreItem", "games_" + storeItem.getCategory(), storeItem.getItemId(), storeItem.getCoverUrl(), getAdapterPosition());

                AppUtils.openUrl(context, storeItem.getMarketUrl());
            }
        });

        // Add horizontal padding to the first and last items
        itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                int adapterPosition = getAdapterPosition();

                // The checks run in order, so in a one-item list position 0 matches first and gets
                // only the left margin; middle rows are reset to zero because recycled views keep
                // their old margins.
                if (adapterPosition == 0)
                {
                    layoutParams.leftMargin = padding;
                    layoutParams.rightMargin = 0;
                }
                else if (adapterPosition == adapter.getItemCount() - 1)
                {
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = padding;
                }
                else
                {
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = 0;
                }

            }
        });
    }

    public void bind(PromoItem storeItem)
    {
        this.storeItem = storeItem;

        title.setText(storeItem.getDownloadText());

        Picasso.with(context)
                .load(storeItem.getCoverUrl())
                .into(icon);
    }
}
