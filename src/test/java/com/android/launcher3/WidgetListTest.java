package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.widget.ListView;

import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.widgets.WidgetsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetListTest {

    private static void addWidget(String packageName, String className, int minWidth) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(packageName, className);
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = packageName;
        info.providerInfo.name = className;
        info.providerInfo.nonLocalizedLabel = className.substring(className.lastIndexOf('.') + 1);
        info.providerInfo.applicationInfo = new ApplicationInfo();
        info.providerInfo.applicationInfo.packageName = packageName;
        info.minWidth = minWidth;
        info.minHeight = 10;
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addInstalledProvider(info);
    }

    @Test
    public void longPressOnAnEmptyCellListsWidgetAppsGroupedAndSorted() {
        HomeScreen.freshPreferences(false);
        HomeScreen.installApp("com.example.weather", "Forecast");
        HomeScreen.installApp("com.example.clock", "Time");
        addWidget("com.example.weather", "com.example.weather.Small", 10);
        addWidget("com.example.clock", "com.example.clock.Digital", 10);
        addWidget("com.example.weather", "com.example.weather.Big", 10);
        // wider than the whole grid: left out
        addWidget("com.example.huge", "com.example.huge.Wall", 100000);
        Launcher launcher = HomeScreen.start();

        HomeScreen.cell(launcher, 0).itemView.performLongClick();
        ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, rows.getAdapter().getCount());
        // by app name, not package
        assertEquals("Forecast (2)", rows.getAdapter().getItem(0));
        assertEquals("Time (1)", rows.getAdapter().getItem(1));

        // each app's widgets in label order; a copy groups like the original
        WidgetsModel copy = launcher.loadWidgets().copy();
        copy.setItems(copy.getItems());
        assertEquals(2, copy.getPackageCount());
        assertEquals("com.example.weather.Big", ((WidgetItem) copy.getItemsForPackage(0).get(0)).provider.getClassName());
    }
}
