/*
 * Shows the details of one theme passed in as JSON through the fragment arguments, reusing the
 * parent fragment's themeList, dataList, pager and submit button. onViewCreated parses the
 * arguments and puts the theme into themeList. loadData then fills the pager with the theme's
 * previews and sets the title and button text from it. onResume logs a screen view when a funnel
 * was given, and the submit button hands the theme, funnel and adapter position to onThemeClicked.
 */
package com.selteno.launcher.fragments.screenfragment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.launcher3.dramerio.model.ThemePackage;
import com.selteno.launcher.R;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

import java.util.Arrays;

import util.log.Logger;

import org.json.JSONObject;

public class ThemeDetailsScreenFragment extends SelectDefaultThemeScreenFragment {

    public static final String KEY_THEME = "KEY_THEME";

    public static final String KEY_FUNNEL = "KEY_FUNNEL";
    public static final String KEY_POSITION_IN_ADAPTER = "KEY_POSITION_IN_ADAPTER";

    private Toolbar toolbar;

    private String funnel;
    /**
     * Stays -1 when the arguments carry no position.
     */
    private int positionInAdapter = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.screen_fragment_theme_details, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageIndicatorResource = R.drawable.btn_theme_preview_page_indicator2;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        type = TYPE_SINGLE_THEME;
        Bundle args = getArguments();

        if(args != null) {
            if(args.containsKey(KEY_FUNNEL)) {
                // An empty funnel makes onResume skip the screen-view event.
                funnel = args.getString(KEY_FUNNEL, "");
            }

            if(args.containsKey(KEY_POSITION_IN_ADAPTER)) {
                positionInAdapter = args.getInt(KEY_POSITION_IN_ADAPTER, -1);
            }

            // A missing KEY_THEME yields "", which the JSONObject constructor rejects. The catch
            // then leaves themeList empty, so loadData shows the no-theme toast and finishes.
            try {
                Logger.log("JS THEME = " + args.getString(KEY_THEME,""));
                ThemePackage tp = ThemePackage.fromJSON(new JSONObject(args.getString(KEY_THEME,"")));

                themeList.add(tp);
            } catch (Exception e) {
                Logger.error(e.getLocalizedMessage());
            }
        }

        findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitBtnPressed(v);
            }
        });

        ActionBar ab = getSupportActionBar();

        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);

            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both a non-empty funnel and at least one theme are needed before the event is built.
        if(!TextUtils.isEmpty(funnel) && themeList.size() > 0) {
            ThemePackage tp = themeList.get(0);

            if(tp != null) {
                // Spaces are stripped from the name, so funnel "store", id 42 and name "Dark Blue"
                // give "store_42_DarkBlue".
                String screenName = funnel + "_" + tp.id + "_" + tp.name.replaceAll(" ", "");
                Bundle b = new Bundle();
                b.putString("screenName", screenName);
                UberAnalytics.getInstance().logEvent(7, "screenView", b, null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // Returning false leaves any other menu item for other handlers.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        finish();
        return false;
    }

    @Override
    void loadData() {
        // Stops when the fragment has no context, before the toast or any view is touched.
        if(getContext() == null) {
            return;
        }

        Logger.log("Loading theme details");

        if(themeList != null && themeList.size() > 0) {
            ThemePackage tp = themeList.get(0);
            setTitle(tp.name);
            dataList.clear();
            // The theme's own preview list is tried first, then the large preview URL, then an
            // empty string. That way the pager always gets at least one page.
            dataList.addAll(tp.previews);

            if(dataList.size() == 0) {
                String firstPreviewUrl = tp.getLargePreviewUrl();
                if(firstPreviewUrl != null) {
                    dataList.add(firstPreviewUrl);
                }
            }

            if(dataList.size() == 0) {
                dataList.add("");
            }

            // Without this the pager would keep showing the pages from before dataList was
            // refilled.
            viewPager.getAdapter().notifyDataSetChanged();

            int btnTextRes;

            // Installed themes of type 1 are applied directly, other installed ones are opened
            if(tp.isInstalled()) {
                // Only type 1 is in this list; every other installed type gets the open label.
                if(Arrays.asList(new Integer[]{1}).contains(tp.type)) {
                    btnTextRes = R.string.apply_theme;
                } else {
                    btnTextRes = R.string.open;
                }
            } else {
                btnTextRes = R.string.download;
            }

            submitBtn.setText(btnTextRes);
        } else {
            Toast.makeText(getContext(), R.string.no_theme_found, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onSubmitBtnPressed(View v) {
        if(getContext() == null) {
            return;
        }

        if(themeList != null && themeList.size() > 0) {
            // Always acts on the first theme, the only one this screen adds, passing
            // positionInAdapter even when it is -1.
            onThemeClicked(themeList.get(0), funnel,positionInAdapter);
        }
    }

}
