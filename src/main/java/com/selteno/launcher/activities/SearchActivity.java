/*
 * Runs a full-screen search overlay. On start the search container slides and fades in, then takes
 * focus and raises the keyboard; the dismiss arrow, or the back key on an empty box, slides it out
 * again. Any editor action on the box turns its text into a web search URL and opens it in a
 * custom tab. When the settings are delivered asynchronously, a grid of up to four recommended
 * themes is filled through the nested adapter; each item opens the store page of an uninstalled
 * theme or launches an installed one. showSearch and hideSearch share an 18 dp shift and move the
 * search button and the container in opposite directions.
 */
package com.selteno.launcher.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.Utilities;
import com.android.launcher3.dramerio.model.StoreItem;
import com.android.launcher3.dramerio.utilities.AppUtils;
import com.android.launcher3.dramerio.utilities.ThemeHelper;
import com.selteno.launcher.R;
import com.selteno.launcher.model.CustomSettings;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeResultCallback;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchActivity extends TmeAppCompatActivity implements
        View.OnClickListener,
        TextView.OnEditorActionListener {

    private ImageView dismissSearchButton;
    private ImageView searchButton;
    private ExtendedEditText searchBoxInput;
    private View searchContainer;
    private View searchView;

    private InputMethodManager inputMethodManager;

    private String[] placeholderValues = {
            "nada"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Kept in a field because showSearch's end action and hideSearch both use it to show and
        // hide the keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        searchView = findViewById(R.id.search_view);
        // Tapping the search view reopens the overlay through onClick.
        searchView.setOnClickListener(this);

        searchButton = findViewById(R.id.search_button);

        searchContainer = findViewById(R.id.search_container);

        dismissSearchButton = searchContainer.findViewById(R.id.dismiss_search_button);
        dismissSearchButton.setOnClickListener(this);

        searchBoxInput = searchContainer.findViewById(R.id.search_box_input);
        searchBoxInput.setOnEditorActionListener(this);
        searchBoxInput.setOnBackKeyListener(new ExtendedEditText.OnBackKeyListener() {
            @Override
            public boolean onBackKey() {
                // Back on an empty box closes the overlay with animation and consumes the key by
                // returning true; when text is present it returns false, so the key is not
                // consumed here.
                if (Utilities.trim(searchBoxInput.getEditableText().toString()).isEmpty()) {
                    hideSearch(true);
                    return true;
                }
                return false;
            }
        });

        // Needs searchBoxInput already found, because it styles the box without a null check; only
        // the two icons are null-checked.
        loadThemeRecommendations();

        findViewById(R.id.root_view).setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A Handler made here is bound to the main thread's looper, so showSearch runs on a later
        // pass of the loop, after onStart and the rest of the start sequence have returned rather
        // than inside them.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showSearch();
            }
        });
    }

    @Override
    protected void onStop() {
        // Resets without animation, so the container is already hidden, the text cleared and the
        // keyboard dismissed when the next onStart shows it again.
        hideSearch(false);
        super.onStop();
    }

    private void loadThemeRecommendations() {
        Drawable drawable;

        // Customize and tint the Search button
        drawable = getResources().getDrawable(R.drawable.ic_search_grey);
        // Both icons are tinted with the theme's current font color, which matches the text and
        // hint colors set below.
        DrawableCompat.setTint(drawable, ThemeHelper.getCurrentFontColor());
        if (searchButton != null)
            searchButton.setImageDrawable(drawable);

        // Customize and tint the Dismiss/Back Icon
        drawable = getResources().getDrawable(R.drawable.ic_arrow_back_grey);
        DrawableCompat.setTint(drawable, ThemeHelper.getCurrentFontColor());
        if (dismissSearchButton != null)
            dismissSearchButton.setImageDrawable(drawable);

        searchBoxInput.setTypeface(ThemeHelper.getCurrentFont());
        searchBoxInput.setTextColor(ThemeHelper.getCurrentFontColor());
        searchBoxInput.setHintTextColor(ThemeHelper.getCurrentFontColor());

        // The result arrives later through the callback, and the grid stays empty until then.
        getCustomSettings(new TmeResultCallback() {
            @Override
            public void onResult(Object result) {
                applySettings((TmeCustomSettings) result);
            }

            public void applySettings(TmeCustomSettings customSettings) {
                // Do not execute if for any reason this is called after Activity has been destroyed
                if (isDestroyed() || isFinishing()) return;

                // A settings object that is not CustomSettings, or a null storeData, throws here;
                // the catch logs it to Crashlytics and leaves the grid unbuilt.
                try {
                    List<StoreItem> recommendedThemes = ((CustomSettings) customSettings).storeData.getAllThemes();

                    if (recommendedThemes != null && recommendedThemes.size() > 0) {
                        int totalThemes = recommendedThemes.size();

                        RecyclerView rvGrid = findViewById(R.id.rv_recommended_themes);
                        rvGrid.setHasFixedSize(true);
                        // The two decorations draw dividers between rows and between columns.
                        rvGrid.addItemDecoration(new DividerItemDecoration(SearchActivity.this, DividerItemDecoration.VERTICAL));
                        rvGrid.addItemDecoration(new DividerItemDecoration(SearchActivity.this, DividerItemDecoration.HORIZONTAL));

                        int maxThemes = 4;

                        // The span count equals the cap, so the up to four themes fit one row of
                        // four columns.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                                SearchActivity.this,
                                maxThemes);
                        rvGrid.setLayoutManager(gridLayoutManager);

                        // Ensure that there are no more than 4 themes included
                        if (maxThemes < totalThemes) totalThemes = maxThemes;
                        // Example: seven themes give totalThemes 4 and subList(0, 4); two themes
                        // give subList(0, 2) and leave two empty cells in the row. subList returns
                        // a view backed by the settings list, not a copy.
                        List<StoreItem> themes = recommendedThemes.subList(0, totalThemes);
                        SearchActivity.ThemeAdapter themeAdapter = new SearchActivity.ThemeAdapter(themes);
                        rvGrid.setAdapter(themeAdapter);
                    } else {
                        // With no themes the label is hidden, and the grid gets no adapter.
                        findViewById(R.id.tv_recommended_themes).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    void hideSearch(boolean animated) {
        // Captured before hiding starts, so the animated path's end action clears the box only if
        // it held text at that moment.
        boolean clearText = searchBoxInput.getText().toString().length() > 0;
        // 18 dp converted to pixels for the current display; showSearch uses the same amount, so
        // the button returns exactly from the place where showSearch left it.
        int shiftAmount = Utilities.pxFromDp(18.0F, getResources().getDisplayMetrics());

        if (animated) {
            // The container fades out over 175 ms without moving. Only when the fade ends is it
            // made invisible and its text cleared, so the text stays visible while it fades.
            searchContainer
                    .animate()
                    .alpha(0f)
                    .translationX(0f)
                    .setDuration(175)
                    .withLayer()
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            searchContainer.setVisibility(View.INVISIBLE);
                            if (clearText) searchBoxInput.setText("");
                        }
                    });

            // The button is first moved to the left offset, then fades in and slides back to rest
            // over 100 ms, the reverse of what showSearch does.
            searchButton.setTranslationX(-shiftAmount);
            searchButton
                    .animate()
                    .alpha(1f)
                    .translationX(0f)
                    .setDuration(100)
                    .withLayer();
        } else {
            // Without animation every change happens at once, which onStop relies on.
            searchContainer.setVisibility(View.INVISIBLE);
            if (clearText) searchBoxInput.setText("");

            searchButton.setAlpha(1f);
            searchButton.setTranslationX(0f);
        }

        // Runs on both paths and hides the keyboard right away, not after the fade.
        inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    private void showSearch() {
        int shiftAmount = Utilities.pxFromDp(18.0F, getResources().getDisplayMetrics());

        // The container is made visible but fully transparent and shifted right by shiftAmount
        // first, so the animation slides it left into place while it fades in.
        searchContainer.setVisibility(View.VISIBLE);
        searchContainer.setAlpha(0f);
        searchContainer.setTranslationX(shiftAmount);
        searchContainer
                .animate()
                .alpha(1f)
                .translationX(0f)
                .setDuration(175)
                .withLayer()
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Focus and keyboard wait for the end action, so they appear only after
                        // the 175 ms slide has finished.
                        searchBoxInput.requestFocus();
                        inputMethodManager.showSoftInput(searchBoxInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

        // The button fades out and slides left by shiftAmount over 100 ms, quicker than the
        // container's 175 ms.
        searchButton
                .animate()
                .alpha(0f)
                .translationX(-shiftAmount)
                .setDuration(100)
                .withLayer();
    }

    @Override
    public void onClick(View v) {
        // Compares by identity with the two views registered in onCreate; a click from any other
        // view does nothing.
        if (v == searchView) {
            showSearch();
        } else if (v == dismissSearchButton) {
            hideSearch(true);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action triggers a search, whatever the actionId, even for an empty query.
        // An Enter key comes down and up: the down is only consumed, the up searches. Returning
        // true consumes the action.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        performWebSearch(v.getText().toString());
        return true;
    }

    private void performWebSearch(String query) {
        String themeId = String.valueOf(TmeLib.getConfig().themeId);
        if (themeId.length() > 2) {
            themeId.substring(themeId.length() - 2);
        }

        // Append query
        String url;
        // Uri.encode percent-escapes the query, so "red car" is sent as "red%20car" in the p
        // parameter; an empty query gives an empty p.
        url = "https://search.yahoo.com/search?p=" + Uri.encode(query);

        // Open query in a custom tab
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The custom tab's toolbar takes the color_overlay color, and launchUrl opens the page
        // with this activity as its context.
        builder.setToolbarColor(getResources().getColor(R.color.color_overlay));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    ///  ThemeAdapter provides the recommended theme views
    //////////////////////////////////////////////////////////////////////////////////////////////
    private static class ThemeAdapter extends RecyclerView.Adapter {

        /**
         * Holds the list given by the caller, here a subList view; getItemCount treats null as an
         * empty list.
         */
        private List<StoreItem> themes;

        ThemeAdapter(List<StoreItem> themes) {
            this.themes = themes;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is one view type: viewType is ignored, and every item inflates
            // recommended_themes_item_view without attaching it to the parent, since RecyclerView
            // attaches it later.
            return createThemeViewHolder(parent, viewType);
        }

        public ThemeViewHolder createThemeViewHolder(ViewGroup parent, int viewType) {
            return new ThemeViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.recommended_themes_item_view, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only ThemeViewHolder instances.
            bindThemeViewHolder((ThemeViewHolder) holder, position);
        }

        public void bindThemeViewHolder(ThemeViewHolder holder, int position) {
            holder.bind(themes.get(position));
        }

        @Override
        public int getItemCount() {
            return themes == null ? 0 : themes.size();
        }

        static class ThemeViewHolder extends RecyclerView.ViewHolder {

            ImageView previewImage, googlePlayImage;

            ThemeViewHolder(final View view) {
                super(view);

                previewImage = view.findViewById(R.id.iv_preview);
                googlePlayImage = view.findViewById(R.id.iv_google_play);
            }

            void bind(final StoreItem storeItem) {
                final Context context = itemView.getContext();

                // Picasso loads the small preview image asynchronously into the preview view.
                Picasso.with(context)
                        .load(storeItem.imageSmall)
                        .into(previewImage);

                // The badge is decided at bind time, but the click handler checks installation
                // again when tapped, so it acts on the state at that moment.
                if (!AppUtils.isAppInstalled(context, storeItem.packageName)) {
                    googlePlayImage.setImageResource(R.drawable.theme_act_ic_google_play);
                }

                previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!AppUtils.isAppInstalled(context, storeItem.packageName)) {
                            Uri marketUri = marketUri(storeItem);
                            try {
                                // Tries the market URI first. If no activity handles it,
                                // ActivityNotFoundException falls back to the web store page,
                                // which starts only if some activity resolves it; otherwise the
                                // tap does nothing.
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                                context.startActivity(marketIntent);
                            } catch (ActivityNotFoundException ex) {
                                Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + storeItem.packageName)
                                );

                                if (googlePlayIntent.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(googlePlayIntent);
                                }
                            }
                        } else {
                            // getLaunchIntentForPackage returns null when the package has no
                            // launch activity, and then the tap does nothing;
                            // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is
                            // not an activity.
                            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(storeItem.packageName);
                            if (launchIntent != null) {
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(launchIntent);
                            }
                        }
                    }
                });
            }

            private Uri marketUri(StoreItem storeItem) {
                Uri marketUri;

                if (!TextUtils.isEmpty(storeItem.marketUrl)) {
                    marketUri = Uri.parse(storeItem.marketUrl);
                } else {
                    marketUri = Uri.parse("market://details?id=" + storeItem.packageName);
                }

                return marketUri;
            }

        }

    }

}
