/*
 * Holds one promo row's logo, title and clickable container, and binds a promo item to them.
 * Binding sets the row's left margin by position, loads the cover image with Picasso and shows the
 * title. It also wires a tap that reports the item to the listener and logs an analytics event.
 */
package com.android.launcher3.util.crosspromo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selteno.launcher.R;
import com.selteno.launcher.model.promo.PromoItem;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

public class CrossPromoViewHolder extends RecyclerView.ViewHolder {

    private ImageView appLogo;
    private TextView appName;
    private LinearLayout itemContainer;
    /**
     * Given at construction and used by every click handler this holder installs.
     */
    private CrossPromoListener listener;


    public CrossPromoViewHolder(View itemView, CrossPromoListener listener) {
        super(itemView);
        this.listener = listener;

        itemContainer = itemView.findViewById(R.id.item_container);
        appLogo = itemView.findViewById(R.id.app_logo);
        appName = itemView.findViewById(R.id.app_name);
    }

    /**
     * position is the adapter position. It picks the margin and is sent one-based with the click
     * event, so the first row logs 1.
     */
    public void bind(Context context, PromoItem item, int position){

        //need to set the margin programatically
        if(position == 0){
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.leftMargin = (int) context.getResources().getDimension(R.dimen.cross_promo_item_view_margin_start);
            itemView.setLayoutParams(params);
        } else {
            // A holder recycled from the first row drops that row's margin.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.leftMargin = 0;
            itemView.setLayoutParams(params);
        }

        // With a null item, the logo, title and click handler keep whatever this holder showed
        // before.
        if(item!= null){
            Picasso.with(context).load(item.getCoverUrl()).into(appLogo);

            appName.setText(item.getTitle());

            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                    UberAnalytics.getInstance().logThemeEvent(7,
                            "ClickStoreItem",
                            "crossPromoHand",
                            item.getItemId(),
                            item.getCoverUrl(),
                            position + 1);
                }
            });

        }
    }
}
