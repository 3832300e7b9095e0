/*
 * Binds the five device-info cards built by DeviceInfoFragment to RecyclerView rows, with one
 * holder class and layout per card. A row's position is also its view type, so the list order
 * decides both the layout and the model class each row is cast to: 0 basic, 1 storage, 2 CPU, 3
 * GPU, 4 battery. onCreateViewHolder inflates by type, and onBindViewHolder picks a holder's bind
 * by its class. Each holder fills a header and labelled rows. A position past 4 throws
 * IllegalStateException, and a card in the wrong position fails its cast.
 */
package com.selteno.launcher.cleaner.info;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.cleaner.model.PlaceholderPair;
import com.selteno.launcher.cleaner.model.RecordBase;
import com.selteno.launcher.cleaner.model.StringPair;
import com.selteno.launcher.cleaner.model.StringQuintet;
import com.selteno.launcher.cleaner.model.StringTriple;
import com.selteno.launcher.cleaner.model.TextTriple;

import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself, not a copy, so in-place edits to a card show once its row is
     * notified.
     */
    private List<RecordBase> items;

    public InfoAdapter(List<RecordBase> items) {
        this.items = items;
    }

    /**
     * Each of the five positions gets its own type; RecyclerView pools holders by this value, so a
     * GPU row is only reused for position 3.
     */
    @Override
    public int getItemViewType(int position) {
        // Position maps straight to type: position 3 gives type 3 and thus a GpuInfoHolder, while
        // a sixth item would throw at position 5.
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                throw new IllegalStateException("Wrong item type");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with attachToRoot false because the RecyclerView attaches them itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                return new DeviceInfoHolder(inflater.inflate(R.layout.device_info_item, parent, false));
            case 1:
                return new StorageInfoHolder(inflater.inflate(R.layout.storage_info_item, parent, false));
            case 2:
                return new CpuInfoHolder(inflater.inflate(R.layout.cpu_info_item, parent, false));
            case 3:
                return new GpuInfoHolder(inflater.inflate(R.layout.gpu_info_item, parent, false));
            case 4:
                return new BatteryInfoHolder(inflater.inflate(R.layout.battery_info_item, parent, false));
            default:
                throw new IllegalStateException("Wrong layout");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class follows from the position-based type, so each cast matches the card
        // added at that index; a card out of place throws ClassCastException here.
        if (holder instanceof DeviceInfoHolder) {
            StringQuintet info = (StringQuintet) items.get(position);
            ((DeviceInfoHolder)holder).bind(info);
        } else if (holder instanceof StorageInfoHolder) {
            PlaceholderPair info = (PlaceholderPair) items.get(position);
            ((StorageInfoHolder)holder).bind(info);
        } else if (holder instanceof CpuInfoHolder) {
            StringTriple info = (StringTriple) items.get(position);
            ((CpuInfoHolder)holder).bind(info);
        } else if (holder instanceof GpuInfoHolder) {
            TextTriple info = (TextTriple) items.get(position);
            ((GpuInfoHolder)holder).bind(info);
        } else if (holder instanceof BatteryInfoHolder) {
            StringPair info = (StringPair) items.get(position);
            ((BatteryInfoHolder)holder).bind(info);
        }
    }

    @Override
    public int getItemCount() {
        // Counts above five make getItemViewType throw for the extra positions.
        return items.size();
    }

    /**
     * Holds the battery card: level and temperature rows under a shared header.
     */
    public static class BatteryInfoHolder extends RecyclerView.ViewHolder {

        public BatteryInfoHolder(View itemView) {
            super(itemView);
        }

        public void bind(StringPair item) {
            // getIcon holds a drawable resource id, because DeviceInfoFragment sets it from
            // R.drawable. Each bind rewrites the icon, the title and every row, so a reused view
            // keeps no text from an earlier record.
            ViewGroup header = itemView.findViewById(R.id.info_header);
            ((ImageView)header.findViewById(R.id.iv_icon)).setImageResource(item.getIcon());
            ((TextView)header.findViewById(R.id.tv_title)).setText(item.getName());

            // The caption comes from a string resource and the value from the card, so a row's
            // label stays fixed while its value changes.
            ViewGroup body1 = itemView.findViewById(R.id.device_battery_level);
            ((TextView)body1.findViewById(R.id.tv_item_tile)).setText(R.string.device_battery_level);
            ((TextView)body1.findViewById(R.id.tv_item_body)).setText(item.getFirst());

            ViewGroup body2 = itemView.findViewById(R.id.device_battery_temperature);
            ((TextView)body2.findViewById(R.id.tv_item_tile)).setText(R.string.device_battery_temperature);
            ((TextView)body2.findViewById(R.id.tv_item_body)).setText(item.getSecond());
        }
    }

    /**
     * Holds the GPU card. Its three values arrive only after the GL surface is created, so it is
     * first bound with the card's initial values and rebound after notifyItemChanged(3).
     */
    public static class GpuInfoHolder extends RecyclerView.ViewHolder {

        public GpuInfoHolder(View itemView) {
            super(itemView);
        }

        public void bind(TextTriple item) {
            // Views are looked up on every bind rather than cached in the holder.
            ViewGroup header = itemView.findViewById(R.id.info_header);
            ((ImageView)header.findViewById(R.id.iv_icon)).setImageResource(item.getIcon());
            ((TextView)header.findViewById(R.id.tv_title)).setText(item.getName());

            // Each row group holds its own tv_item_tile and tv_item_body, so the lookup is scoped
            // to the row; searching itemView would return the first matching view, which belongs
            // to the first row.
            ViewGroup body1 = itemView.findViewById(R.id.device_gpu_model);
            ((TextView)body1.findViewById(R.id.tv_item_tile)).setText(R.string.device_gpu_model);
            ((TextView)body1.findViewById(R.id.tv_item_body)).setText(item.getFirst());

            ViewGroup body2 = itemView.findViewById(R.id.device_gpu_version);
            ((TextView)body2.findViewById(R.id.tv_item_tile)).setText(R.string.device_gpu_version);
            ((TextView)body2.findViewById(R.id.tv_item_body)).setText(item.getSecond());

            // The version value already holds at most 30 characters, cut in DeviceInfoFragment.
            ViewGroup body3 = itemView.findViewById(R.id.device_gpu_renderer);
            ((TextView)body3.findViewById(R.id.tv_item_tile)).setText(R.string.device_gpu_renderer);
            ((TextView)body3.findViewById(R.id.tv_item_body)).setText(item.getThird());
        }
    }

    /**
     * Holds the CPU card: model, core count and speed rows.
     */
    public static class CpuInfoHolder extends RecyclerView.ViewHolder {

        public CpuInfoHolder(View itemView) {
            super(itemView);
        }

        public void bind(StringTriple item) {
            ViewGroup header = itemView.findViewById(R.id.info_header);
            ((ImageView)header.findViewById(R.id.iv_icon)).setImageResource(item.getIcon());
            ((TextView)header.findViewById(R.id.tv_title)).setText(item.getName());

            // The model row gets the card's first value, which DeviceInfoFragment fills from
            // Build.HARDWARE.
            ViewGroup body1 = itemView.findViewById(R.id.device_cpu_model);
            ((TextView)body1.findViewById(R.id.tv_item_tile)).setText(R.string.device_cpu_model);
            ((TextView)body1.findViewById(R.id.tv_item_body)).setText(item.getFirst());

            ViewGroup body2 = itemView.findViewById(R.id.device_cpu_cores);
            ((TextView)body2.findViewById(R.id.tv_item_tile)).setText(R.string.device_cpu_cores);
            ((TextView)body2.findViewById(R.id.tv_item_body)).setText(item.getSecond());

            ViewGroup body3 = itemView.findViewById(R.id.device_cpu_speed);
            ((TextView)body3.findViewById(R.id.tv_item_tile)).setText(R.string.device_cpu_speed);
            ((TextView)body3.findViewById(R.id.tv_item_body)).setText(item.getThird());
        }
    }

    /**
     * Holds the storage card, whose two values each span two lines, total and free.
     */
    public static class StorageInfoHolder extends RecyclerView.ViewHolder {

        public StorageInfoHolder(View itemView) {
            super(itemView);
        }

        public void bind(PlaceholderPair item) {
            ViewGroup header = itemView.findViewById(R.id.info_header);
            ((ImageView)header.findViewById(R.id.iv_icon)).setImageResource(item.getIcon());
            ((TextView)header.findViewById(R.id.tv_title)).setText(item.getName());

            // Shows whatever the card holds when DeviceInfoFragment had no memory info and left
            // its first value unset.
            ViewGroup body1 = itemView.findViewById(R.id.device_ram);
            ((TextView)body1.findViewById(R.id.tv_item_tile)).setText(R.string.device_ram);
            ((TextView)body1.findViewById(R.id.tv_item_body)).setText(item.getFirst());

            // Shows the disk totals that DeviceInfoFragment reads from SystemInfo.getStorageInfo.
            ViewGroup body2 = itemView.findViewById(R.id.device_storage);
            ((TextView)body2.findViewById(R.id.tv_item_tile)).setText(R.string.device_storage);
            ((TextView)body2.findViewById(R.id.tv_item_body)).setText(item.getSecond());
        }
    }

    /**
     * Holds the basic card with five rows: brand, model, OS version, screen resolution and camera.
     */
    public static class DeviceInfoHolder extends RecyclerView.ViewHolder {

        public DeviceInfoHolder(View itemView) {
            super(itemView);
        }

        public void bind(StringQuintet item) {
            // The header takes its icon from a drawable id and its title from the card name, as in
            // the other holders.
            ViewGroup header = itemView.findViewById(R.id.info_header);
            ((ImageView)header.findViewById(R.id.iv_icon)).setImageResource(item.getIcon());
            ((TextView)header.findViewById(R.id.tv_title)).setText(item.getName());

            ViewGroup body1 = itemView.findViewById(R.id.device_brand);
            ((TextView)body1.findViewById(R.id.tv_item_tile)).setText(R.string.device_brand);
            ((TextView)body1.findViewById(R.id.tv_item_body)).setText(item.getFirst());

            ViewGroup body2 = itemView.findViewById(R.id.device_model);
            ((TextView)body2.findViewById(R.id.tv_item_tile)).setText(R.string.device_model);
            ((TextView)body2.findViewById(R.id.tv_item_body)).setText(item.getSecond());

            ViewGroup body3 = itemView.findViewById(R.id.device_version);
            ((TextView)body3.findViewById(R.id.tv_item_tile)).setText(R.string.device_version);
            ((TextView)body3.findViewById(R.id.tv_item_body)).setText(item.getThird());

            ViewGroup body4 = itemView.findViewById(R.id.device_resolution);
            ((TextView)body4.findViewById(R.id.tv_item_tile)).setText(R.string.device_resolution);
            ((TextView)body4.findViewById(R.id.tv_item_body)).setText(item.getFourth());

            ViewGroup body5 = itemView.findViewById(R.id.device_camera);
            ((TextView)body5.findViewById(R.id.tv_item_tile)).setText(R.string.device_camera);
            ((TextView)body5.findViewById(R.id.tv_item_body)).setText(item.getFifth());
        }
    }

}
