/*
 * Describes one row of the theme list: its row type, an optional store item, and an ad load state
 * that only native ad rows read. ItemType ties each row kind to a view type id and a layout, and
 * creates the matching holder: NativeAdViewHolder for NATIVE_AD and BannerViewHolder for every
 * other kind.
 */
package com.elbelix.views;

import android.view.LayoutInflater;
import android.view.View;

import com.android.launcher3.dramerio.model.StoreItem;
import com.selteno.launcher.R;

public class ThemeListItem {
    public enum AdLoadState {IDLE, LOADING, SUCCESS, ERROR}

    protected ItemType type;
    protected StoreItem item;
    /**
     * Stays IDLE for rows built with the type constructor.
     */
    protected AdLoadState loadState = AdLoadState.IDLE;

    enum ItemType {
        GALLERY(0, R.layout.theme_act_list_item_gallery),
        HOR_SECTION(1, R.layout.theme_act_list_item_hor_section),
        CROSS_PROMO(2, R.layout.theme_act_list_item_cross),
        NATIVE_AD(3, R.layout.theme_act_list_item_native),
        BANNER_PROXY(4, R.layout.theme_act_list_item_banner_proxy);
        /**
         * Must match the constant's declaration position, since ThemeItemsAdapter turns the id
         * back into a type through values()[id].
         */
        protected int id;
        protected int layoutRes;

        ItemType(int id, int layoutRes) {
            this.id = id;
            this.layoutRes = layoutRes;
        }

        public int getId() {
            return id;
        }

        public int getLayoutRes() {
            return layoutRes;
        }

        public ItemViewHolder createViewHolder(ThemeActivity activity) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // With a null parent the root's layout_ attributes are not applied, so the row takes
            // the layout params the RecyclerView gives it.
            View itemView = inflater.inflate(getLayoutRes(), null);
            ItemViewHolder holder = null;

            switch (this) {
                case GALLERY:
                case HOR_SECTION:
                case CROSS_PROMO:
                case BANNER_PROXY:
                    holder = new BannerViewHolder(itemView, activity);
                    break;
                case NATIVE_AD:
                    holder = new NativeAdViewHolder(itemView, activity);
                    break;
            }

            return holder;
        }
    }

    public ThemeListItem(ItemType _type, StoreItem _item) {
        type = _type;
        item = _item;
    }

    /**
     * Always builds a NATIVE_AD row.
     */
    public ThemeListItem(StoreItem _item, AdLoadState _loadState) {
        type = ItemType.NATIVE_AD;
        item = _item;
        loadState = _loadState;
    }

    public ItemType getType() {
        return type;
    }

    public StoreItem getItem() {
        return item;
    }

    public AdLoadState getLoadState() {
        return loadState;
    }

    public void setLoadState(AdLoadState loadState) {
        this.loadState = loadState;
    }
}
