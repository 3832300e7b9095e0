/*
 * A RelativeLayout that inflates its preview layout asynchronously and looks up three row
 * containers once inflation finishes. The finish listener consumes pendingBind by calling
 * hidePreview, which hides the whole view. A static list shared by every instance holds up to ten
 * installed applications loaded by loadInstalledApps. Each instance cycles through that list with
 * its own index.
 */
package com.selteno.launcher.custom_views;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.AsyncLayoutInflater;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.launcher3.dramerio.model.ThemePackage;
import com.selteno.launcher.R;

import util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ThemeStaticPreviewView extends RelativeLayout {
    private Context context;
    private ThemePackage model;

    private float iconTextSize;

    private LinearLayout firstRow;
    private LinearLayout secondRow;
    private LinearLayout thirdRow;

    public static ArrayList<ApplicationInfo> installedApps = new ArrayList<>();
    /**
     * Starts at -1 so that the first getNextApplication call returns index 0.
     */
    private int nextAppIndex = -1;

    private boolean layoutInflated = false;
    private boolean pendingBind = false;

    public ThemeStaticPreviewView(Context context) {
        super(context);

        inflateLayout(context);
    }

    public ThemeStaticPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
    }

    private void inflateLayout(final Context context) {
        this.context = context;

        AsyncLayoutInflater inflater = new AsyncLayoutInflater(context);
        inflater.inflate(R.layout.theme_static_preview_view, this, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {
                // The dimension is truncated to whole pixels before being stored in the float
                // field.
                iconTextSize = (int) context.getResources().getDimension(R.dimen.theme_static_preview_view_icon_text_size_normal);

                firstRow = view.findViewById(R.id.row1);
                secondRow = view.findViewById(R.id.row2);
                thirdRow = view.findViewById(R.id.row3);

                layoutInflated = true;

                if (pendingBind) {
                    pendingBind = false;
                    hidePreview(model, iconTextSize);
                }
            }
        });
    }

    /**
     * Both arguments are ignored; the view is set to GONE, so it takes no space in layout.
     */
    public void hidePreview(ThemePackage model, float iconTextSize) {
        setVisibility(View.GONE);
    }

    /**
     * Advances this instance's index and wraps it to the start. Example: with three apps,
     * successive calls return indexes 0, 1, 2, 0. While the list is empty, it returns null and
     * leaves the index unchanged.
     */
    public ApplicationInfo getNextApplication() {
        int size = installedApps.size();

        if (size > 0) {
            nextAppIndex++;

            // If no more apps, go back to first.
            if (nextAppIndex >= size) {
                nextAppIndex = 0;
            }
            return installedApps.get(nextAppIndex);
        }

        return null;
    }

    /**
     * Refills the shared list with the first ten applications the package manager reports, in the
     * order they are returned. On an exception the message is logged, and the list keeps whatever
     * was added before the failure.
     */
    public static void loadInstalledApps(final Context context) {
        // Update the global list of installed apps.
        installedApps.clear();

        try {
            List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            int size = apps.size();

            for (int index = 0; index < size && index < 10; index++) {
                installedApps.add(apps.get(index));
            }
        } catch (Exception exc) {
            Logger.error(exc.getMessage());
        }
    }
}
