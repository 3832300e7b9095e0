/*
 * Shows a list of font typefaces and lets the user apply one, previewing it on the labels of the
 * demo app icons. onCreateView loads the saved font into the static currentFont. setupLayout then
 * wires a RecyclerView adapter over dataList and calls loadData, which fills dataList from the
 * fonts web service or, failing that, from the stored font history. Pressing a row's button
 * applies the font at once through installFont when it is downloaded or is the default entry;
 * otherwise downloadFont fetches it first and applies it on success. The fragment and its static
 * ViewHolder both read currentFont to decide which row shows the check mark, and onPause writes it
 * back to AppPreferences.
 */
package com.selteno.launcher.fragments.detailed_settings.fonts;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.dramerio.dialog.LoadingDialog;
import com.android.launcher3.dramerio.model.FontItem;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.dramerio.utilities.DownloadTask;
import com.android.launcher3.dramerio.utilities.ThemeHelper;
import com.squareup.picasso.Picasso;
import com.selteno.launcher.R;
import com.selteno.launcher.dialogs.ColoredAlertDialogBuilder;
import com.selteno.launcher.model.WSResponse;
import com.selteno.launcher.webservice.FontsClient;
import com.selteno.launcher.webservice.WebServiceClient;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

import java.io.File;
import java.util.ArrayList;

public class DetailedSettingsFontTypefaceFragment extends DetailedSettingsFontColorFragment
{
    /**
     * Backs the adapter and is refilled by loadData; bindHolder treats whatever sits at position 0
     * as the default font.
     */
    ArrayList<FontItem> dataList = new ArrayList<FontItem>();
    /**
     * Kept so that installFont creates a new confirmation only when the previous toast is no
     * longer shown, which avoids stacking toasts on repeated taps.
     */
    Toast confirmationToast;

    /**
     * Static so the static ViewHolder can compare each row against it; it is read in onCreateView,
     * replaced by installFont and saved in onPause.
     */
    static FontItem currentFont;
    TextView message;

    /**
     * Set by downloadFont and cleared in its result callback; while it is true, row taps are
     * ignored.
     */
    boolean isDownloading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the color fragment's layout; the message text and title set below give this
        // screen its own wording.
        setContentView(R.layout.fragment_detailed_settings_font_color, container);

        mainList = (RecyclerView) findViewById(R.id.mainList);
        message = (TextView) findViewById(R.id.message);
        demoApps = (ViewGroup) findViewById(R.id.demoApps);

        // Read before setupLayout so that the first binds and the demo preview already reflect the
        // saved font.
        currentFont = AppPreferences.getCurrentFont();

        message.setText(R.string.detailed_settings_choose_font);
        setTitle(R.string.font_type);

        setupLayout();

        return mRootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Bundle params = new Bundle();
        params.putString("screenName", "settings_fonts_download");
        UberAnalytics.getInstance().logEvent(7, "screenView",
                params, null);
    }

    @Override
    void setupLayout()
    {
        mainList.setAdapter(new RecyclerView.Adapter()
        {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                return createHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
            {
                bindHolder((ViewHolder) holder, position);
            }

            public ViewHolder createHolder(ViewGroup parent, int viewType)
            {
                // Holders start without a font; bindHolder supplies the item later. No parent is
                // passed to create, so rows are inflated without the list's layout params.
                return ViewHolder.create(getActivity(), null);
            }

            public void bindHolder(final ViewHolder holder, int position)
            {
                FontItem item = null;
                if (dataList != null && dataList.size() > position)
                {
                    item = dataList.get(position);
                }

                // The first entry is treated as the built-in default font
                item.isDefault = position == 0 ? true : false;

                // The listener is set again on every bind so that a recycled holder always acts on
                // the font it currently shows.
                holder.bind(item);
                holder.setOnOptionSelectedListener(new ViewHolder.OnOptionSelectedListener()
                {
                    @Override
                    public void optionSelected(ViewHolder holder)
                    {
                        if (holder != null && !isDownloading)
                        {
                            // A downloaded font or the default entry is applied immediately. Any
                            // other font is downloaded first, and downloadFont calls installFont
                            // once the file is in place.
                            if (holder.getFont() != null && (holder.getFont().isDownloaded(getActivity()) || holder.getFont().isDefault))
                            {
                                installFont(holder.getFont());
                            }
                            else
                            {
                                downloadFont(holder.getFont());
                            }
                        }
                    }
                });
            }

            @Override
            public int getItemCount()
            {
                return dataList != null ? dataList.size() : 0;
            }
        });

        mainList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Runs before loadData so that the demo icons show the saved font while the list is still
        // loading.
        updateDemoApps();
        loadData();
    }

    @Override
    void loadData()
    {
        // The dialog stays up until the response arrives. It is dismissed only inside the activity
        // check below.
        final LoadingDialog loadingDialog = LoadingDialog.showLoading(getActivity(), null);

        FontsClient fontsClient = new FontsClient(getActivity());
        fontsClient.getFonts(new WebServiceClient.ResponseCallback()
        {
            @Override
            public void onResponse(String  status, String  message, WSResponse response)
            {
                // The callback can arrive after the screen has closed; in that case nothing is
                // touched.
                if (getActivity() != null && !getActivity().isFinishing())
                {
                    if ("success".equalsIgnoreCase(status))
                    {
                        // Clearing before addAll makes a retry replace the list rather than append
                        // to it, so three fonts loaded twice still show three rows.
                        DetailedSettingsFontTypefaceFragment.this.dataList.clear();

                        DetailedSettingsFontTypefaceFragment.this.dataList.addAll(response.fontList);
                        DetailedSettingsFontTypefaceFragment.this.mainList.getAdapter().notifyDataSetChanged();
                    }

                    // Fall back to the locally known fonts when the server returned nothing
                    if (DetailedSettingsFontTypefaceFragment.this.dataList.size() == 0)
                    {
                        // The history is used only when the list is still empty, which happens
                        // after a failed request or an empty server list.
                        DetailedSettingsFontTypefaceFragment.this.dataList.addAll(AppPreferences.getFontHistory());
                    }

                    // An error is shown only when both sources are empty. Its retry button calls
                    // loadData again, which opens a fresh loading dialog.
                    if (DetailedSettingsFontTypefaceFragment.this.dataList.size() == 0)
                    {
                        ColoredAlertDialogBuilder alertDialogBuilder = new ColoredAlertDialogBuilder(getActivity());
                        // Prefers the service's own message and uses the generic empty-response
                        // text when that message is null or blank.
                        alertDialogBuilder.setMessage(message != null && message.length() > 0? message : getString(R.string.server_response_empty));
                        alertDialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                loadData();
                            }
                        });

                        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                        alertDialogBuilder.show();
                    }

                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Downloads the font's file with a loading dialog and the isDownloading flag set. On success
     * it applies the font; on failure it shows an error with a retry button.
     */
    void downloadFont(final FontItem font)
    {
        final LoadingDialog loadingDialog = LoadingDialog.showLoading(getActivity(), getResources().getString(R.string.downloading));

        isDownloading = true;

        new DownloadTask(getActivity(), font.downloadUrl, FontItem.getDownloadDirectory(getActivity()), true,
                new DownloadTask.DownloadCallback()
                {
                    @Override
                    public void onDownloadResult(String  status, String  message, File file)
                    {
                        if (getActivity() != null && !getActivity().isFinishing())
                        {
                            // A download counts as successful only if the status says so and the
                            // returned file really exists.
                            if ("success".equalsIgnoreCase(status) && file != null && file.exists())
                            {
                                // Moves the downloaded file to the font's own file path before
                                // installFont applies it.
                                file.renameTo(font.getFontFile(getActivity()));
                                installFont(font);
                            }
                            else
                            {
                                ColoredAlertDialogBuilder dialogBuilder = new ColoredAlertDialogBuilder(getActivity());
                                dialogBuilder.setMessage(message != null && message.length() > 0 ? message : getString(R.string.download_failed));
                                dialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Retry restarts the whole download for the same font and
                                        // sets the flag and the dialog again.
                                        downloadFont(font);
                                    }
                                });

                                dialogBuilder.setNegativeButton(R.string.cancel, null);
                                dialogBuilder.show();
                            }

                            loadingDialog.dismiss();
                            // Cleared only when the activity is still alive, like everything else
                            // in this callback.
                            isDownloading = false;

                            Bundle params = new Bundle();
                            // This event is logged whether the download succeeded or failed.
                            params.putString("fontDownload", font.getName());
                            UberAnalytics.getInstance().logEvent(7, "screenView",
                                    params, null);
                        }
                    }
                }).execute();
    }

    /**
     * Makes the given font current, refreshes every row so the check mark moves, updates the demo
     * preview, shows a confirmation toast and logs the choice. It does not persist the font;
     * onPause does that.
     */
    void installFont(FontItem config)
    {
        currentFont = config;
        // A full refresh is needed because the previously current row must show its Apply button
        // again as well.
        mainList.getAdapter().notifyDataSetChanged();

        // Posted so the preview is updated on a later pass of the UI thread; the activity is
        // checked again because it may have finished by then.
        demoApps.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (getActivity() != null && !getActivity().isFinishing())
                {
                    updateDemoApps();
                }
            }
        });

        if (confirmationToast == null || !confirmationToast.getView().isShown())
        {
            confirmationToast = Toast.makeText(getContext(), R.string.detailed_settings_typeface_applied, Toast.LENGTH_SHORT);
            confirmationToast.show();
        }

        Bundle params = new Bundle();
        params.putString("fontApply", config.getName());
        UberAnalytics.getInstance().logEvent(7, "fonts",
                params, null);
    }

    @Override
    void updateDemoApps()
    {
        // Applies the current font color, typeface and size to the label of every demo icon, and
        // uses Typeface.DEFAULT when no font is selected.
        int len = demoApps.getChildCount();
        for (int i = 0; i < len; i++)
        {
            View child = demoApps.getChildAt(i);

            TextView title = child.findViewById(R.id.iconLabel);
            title.setTextColor(ThemeHelper.getCurrentFontColor());
            title.setTypeface(currentFont != null? currentFont.getTypeface(getActivity()) : Typeface.DEFAULT);
            title.setTextSize(ThemeHelper.getCurrentFontSize());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The selection is saved only here, so a font applied on this screen is stored when the
        // user leaves it.
        AppPreferences.setCurrentFont(currentFont);
    }

    /**
     * One row of the list: a preview image, a check mark and a button whose label and role depend
     * on the font's download state. Taps are forwarded to the listener that bindHolder installs.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {
        public interface OnOptionSelectedListener
        {
            void optionSelected(ViewHolder holder);
        }

        FontItem font;
        OnOptionSelectedListener listener;
        Context context;

        ImageView preview;
        ImageView check;
        Button applyButton;

        public static ViewHolder create(Context context, FontItem font)
        {
            // Inflated without a parent, so the row's root layout params from the XML are not
            // applied.
            View view = LayoutInflater.from(context).inflate(R.layout.view_detailed_settings_font_typeface_list_item, null);
            return new ViewHolder(context, view, font);
        }

        public ViewHolder(Context context, View itemView, FontItem font)
        {
            super(itemView);

            this.context = context;

            this.preview = itemView.findViewById(R.id.preview);
            this.check = itemView.findViewById(R.id.check);
            this.applyButton = itemView.findViewById(R.id.applyBtn);

            // Tints the preview and the check mark with theme colors, so the preview image is
            // drawn in the secondary information color.
            this.preview.setColorFilter(context.getResources().getColor(R.color.settings_information_secondary_color), PorterDuff.Mode.SRC_ATOP);
            this.check.setColorFilter(context.getResources().getColor(R.color.tab_active), PorterDuff.Mode.SRC_ATOP);

            // When the holder comes from create, the font is null here and bind leaves the views
            // untouched.
            bind(font);

            applyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.optionSelected(ViewHolder.this);
                    }
                }
            });
        }

        public void bind(FontItem font)
        {
            this.font = font;

            // A null font leaves the views exactly as they were.
            if (this.font != null)
            {
                String preview = font.getSmallPreviewUrl();

                // When the URL is null, the image keeps whatever a recycled row showed before.
                if (preview != null)
                {
                    Picasso.with(this.context).load(preview).into(this.preview);
                }

                // A font that is neither downloaded nor the default shows an enabled Download
                // button and never the check mark.
                if (!font.isDownloaded(context) && !font.isDefault)
                {
                    this.applyButton.setText(this.context.getString(R.string.download));
                    this.applyButton.setBackgroundResource(R.drawable.bg_submit_btn);

                    this.applyButton.setVisibility(View.VISIBLE);
                    this.applyButton.setEnabled(true);

                    this.check.setVisibility(View.INVISIBLE);
                }
                else
                {
                    // With no font selected yet, the default entry counts as the current one
                    boolean isCurrent = (currentFont != null && (currentFont.id == font.id || currentFont.name.equalsIgnoreCase(font.name)))
                            || (currentFont == null && font.isDefault);

                    // A font counts as current when its id matches currentFont or its name matches
                    // ignoring case. The current row hides and disables its Apply button and shows
                    // the check; every other row shows Apply.
                    this.applyButton.setText(this.context.getString(R.string.apply));
                    this.applyButton.setBackgroundResource(R.drawable.bg_apply_font_btn);

                    this.applyButton.setVisibility(isCurrent? View.INVISIBLE : View.VISIBLE);
                    this.applyButton.setEnabled(!isCurrent);

                    this.check.setVisibility(isCurrent? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        public FontItem getFont()
        {
            return this.font;
        }

        /**
         * Replaced on each bind; the button ignores taps while the listener is null.
         */
        public void setOnOptionSelectedListener(OnOptionSelectedListener listener)
        {
            this.listener = listener;
        }
    }
}
