/*
 * Lets the user pick the launcher's font color from a four-column grid of round swatches and
 * previews the choice on sample app labels. The swatch list comes from a web request in loadData;
 * if that yields nothing, a built-in palette of sixteen colors is used instead. Tapping a swatch
 * saves the color through AppPreferences, rebinds the whole grid so the check mark moves, restyles
 * the preview labels on a later UI pass, and logs the choice. Both the adapter and the request
 * callback read and write the shared dataList, which starts empty until the request answers.
 */
package com.selteno.launcher.fragments.detailed_settings.fonts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.dramerio.dialog.LoadingDialog;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.dramerio.utilities.ThemeHelper;
import com.selteno.launcher.R;
import com.selteno.launcher.webservice.ColorsClient;
import com.selteno.launcher.webservice.WebServiceClient;
import com.selteno.launcher.fragments.detailed_settings.model.BasicDetailedSettingsFragment;
import com.selteno.launcher.model.WSResponse;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailedSettingsFontColorFragment extends BasicDetailedSettingsFragment {
    RecyclerView mainList;
    ViewGroup demoApps;

    /**
     * Fallback palette of sixteen opaque colors in "#rrggbb" form, copied into dataList only when
     * the request leaves it empty.
     */
    List<String> defaultDataList = Arrays.asList(
            "#ffffff", "#000000", "#fe0000", "#ff7e00", "#ffcc00", "#b9ff00", "#47ff01", "#00feb5",
            "#0072ff", "#5a00ff", "#47019f", "#0320a0", "#2e05b9", "#9000ff", "#f872d5", "#ff0066"
    );
    /**
     * Color strings backing the grid; cleared and refilled by the request callback, then read by
     * position when binding.
     */
    ArrayList<String> dataList = new ArrayList<>();
    /**
     * Last toast shown; kept so a new one is made only after the previous one has left the screen.
     */
    Toast confirmationToast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_detailed_settings_font_color, container);
        mainList = (RecyclerView) findViewById(R.id.mainList);
        demoApps = (ViewGroup) findViewById(R.id.demoApps);
        setTitle(R.string.font_color);

        setupLayout();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString("screenName", "settings_fonts_color");
        UberAnalytics.getInstance().logEvent(7, "screenView", bundle, null);
    }

    /**
     * The adapter and layout manager are attached before the request runs, so the grid starts
     * empty and fills when notifyDataSetChanged is called from the callback.
     */
    void setupLayout(){
        mainList.setAdapter(new RecyclerView.Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // A holder starts with color 0; the real color is set when it is bound.
                return ViewHolder.create(getActivity(), null);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                String color = null;
                // A position past the list end leaves color null, which is drawn as 0 (fully
                // transparent).
                if (dataList != null && dataList.size() > position) {
                    color = dataList.get(position);
                }

                // Color.parseColor adds full alpha, so "#fe0000" becomes 0xFFFE0000; that ARGB
                // value is what gets saved and compared.
                int parsedColor = color != null ? Color.parseColor(color) : 0;
                holder.setColor(parsedColor);
                holder.setOptionListener(new ViewHolder.OnOptionSelectedListener() {
                    @Override
                    public void optionSelected(ViewHolder holder) {
                        if (holder != null) {
                            // The whole grid is rebound so that every holder's setColor recomputes
                            // its check mark against the newly saved color.
                            AppPreferences.setFontColor(holder.getColor());
                            mainList.getAdapter().notifyDataSetChanged();
                            // The preview restyle is posted to run after the current touch
                            // handling, and is skipped once the activity is finishing.
                            demoApps.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!getActivity().isFinishing()) {
                                        updateDemoApps();
                                    }
                                }
                            });

                            // Skips the toast while the previous one is still visible, so fast
                            // taps don't queue a row of toasts.
                            if (confirmationToast == null || !confirmationToast.getView().isShown()) {
                                confirmationToast = Toast.makeText(getContext(), R.string.detailed_settings_color_applied, Toast.LENGTH_SHORT);
                                confirmationToast.show();
                            }

                            // Log the selected color
                            Bundle bundle = new Bundle();
                            // Logged with alpha, so "#fe0000" is sent as "fffe0000".
                            bundle.putString("colorSelected", Integer.toHexString(holder.getColor()));
                            UberAnalytics.getInstance().logEvent(7, "fonts", bundle, null);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return dataList != null ? dataList.size() : 0;
            }
        });
        // Four columns, so the sixteen default colors fill four rows.
        mainList.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        // Previews reflect the current settings at once, before any colors arrive.
        updateDemoApps();
        loadData();
    }

    /**
     * Applies the current font color, typeface and size from ThemeHelper to the label of each
     * sample app.
     */
    void updateDemoApps() {
        int total = demoApps.getChildCount();
        for (int i = 0; i < total; i++) {
            View child = demoApps.getChildAt(i);
            TextView iconLabel = child.findViewById(R.id.iconLabel);
            iconLabel.setTextColor(ThemeHelper.getCurrentFontColor());
            iconLabel.setTypeface(ThemeHelper.getCurrentFont());
            iconLabel.setTextSize(ThemeHelper.getCurrentFontSize());
        }
    }

    /**
     * The loading dialog stays up until the callback runs; if the activity is gone or finishing by
     * then, it is not dismissed here.
     */
    void loadData() {
        // Display loading view
        final LoadingDialog loadingDialog = LoadingDialog.showLoading(getActivity(), null);

        // Request the color list
        ColorsClient dataClient = new ColorsClient(getActivity());
        dataClient.sendRequest(new WebServiceClient.ResponseCallback() {
            @Override
            public void onResponse(String status, String message, WSResponse response) {
                // Ignores responses that arrive after the screen is gone, since the list and views
                // may no longer be usable.
                if (getActivity() != null && !getActivity().isFinishing()) {

                    if ("success".equalsIgnoreCase(status)) {
                        // Replace with the received colors
                        dataList.clear();
                        // On success the received list fully replaces the old one; any other
                        // status keeps what dataList held before.
                        dataList.addAll(response.colorList);
                    }

                    // Load default content
                    if (dataList.size() == 0) {
                        // Also covers a successful response that carried no colors.
                        dataList.addAll(defaultDataList);
                    }

                    // Display data
                    mainList.getAdapter().notifyDataSetChanged();
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Grid cell showing one swatch plus a check mark; clicks are forwarded to a listener that the
     * adapter resets on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public interface OnOptionSelectedListener{
            void optionSelected(ViewHolder holder);
        }

        Context context;

        ImageView iconView;
        ImageView checkView;

        OnOptionSelectedListener optionListener;

        /**
         * ARGB value of the swatch; 0 means none has been set.
         */
        int color;

        /**
         * A null color string gives 0, which the adapter later replaces in onBindViewHolder.
         */
        public static ViewHolder create(Context context, String color) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_detailed_settings_font_color_list_item, null);
            return new ViewHolder(context, view, color != null ? Color.parseColor(color) : 0);
        }

        public ViewHolder(Context context, View itemView, int color) {
            super(itemView);
            this.context = context;

            // Initialize views
            iconView = itemView.findViewById(R.id.image);
            checkView = itemView.findViewById(R.id.check);

            // Set data
            setColor(color);

            // Initialize listeners
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionListener != null) {
                        // Passes the holder itself so the listener reads the swatch color from it.
                        optionListener.optionSelected(ViewHolder.this);
                    }
                }
            });
        }

        public void setColor(int color) {
            this.color = color;
            // Each call builds a new 100 by 100 pixel oval, so rebinding always redraws the
            // swatch.
            iconView.setImageDrawable(createOvalDrawable(100, color));
            // The check shows only on an exact ARGB match with the current font color (the saved
            // one, else the theme's), alpha included.
            checkView.setVisibility(ThemeHelper.getCurrentFontColor() == color ? View.VISIBLE : View.INVISIBLE);
        }

        public int getColor() {
            return color;
        }

        public void setOptionListener(OnOptionSelectedListener optionListener) {
            this.optionListener = optionListener;
        }

        /**
         * The size is used for both intrinsic width and height, giving a circle when shown at its
         * natural size.
         */
        ShapeDrawable createOvalDrawable(int size, int color) {
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            // Setup dimensions
            oval.setIntrinsicHeight(size);
            oval.setIntrinsicWidth(size);
            // Set color
            oval.getPaint().setColor(color);
            // Return drawable
            return oval;
        }
    }

}
