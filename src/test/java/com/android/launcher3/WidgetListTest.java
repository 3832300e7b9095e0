/*
 * Covers adding widgets from the home screen. A long press on a desktop cell lists apps with
 * widgets, and a row then lists that app's widgets. A tapped widget goes through bind permission
 * and an optional setup screen before it is placed, stored and shown again after a restart.
 * addWidget registers providers with Robolectric's AppWidgetManager, pickWidget drives the two
 * dialog lists, nextWidgetId fixes the id the host hands out, and shownWidget reads back a placed
 * widget's provider and cell.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.widgets.WidgetsModel;
import com.selteno.launcher.R;
import org.robolectric.shadows.ShadowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WidgetListTest {

    /**
     * The label is the text after the last dot, for example Small for com.example.weather.Small,
     * so one app's widgets sort by these labels; minHeight stays at 10.
     */
    private static AppWidgetProviderInfo addWidget(String packageName, String className, int minWidth) {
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
        return info;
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

        // The long press opens an AlertDialog; ShadowAlertDialog returns the most recent one
        // shown.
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

    /** Taps the app's row, then its first widget. */
    private static void pickWidget(Launcher launcher, int app) {
        // Two dialogs appear in turn, the app list and then that app's widgets, so the latest
        // dialog is fetched again before the second click.
        HomeScreen.cell(launcher, launcher.getDesktopView().getAdapter().getItemCount() - 1).itemView.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, app, app);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
    }

    /** Robolectric's widget host hands out id 0 unless told another. */
    private static void nextWidgetId(Launcher launcher, int id) throws Exception {
        // appWidgetHost is a private field of Launcher, reached by reflection to set the id its
        // Robolectric shadow allocates.
        Field host = Launcher.class.getDeclaredField("appWidgetHost");
        host.setAccessible(true);
        shadowOf((AppWidgetHost) host.get(launcher)).setAppWidgetIdToAllocate(id);
    }

    /** The shown widget's provider class and cell. */
    private static String shownWidget(Launcher launcher, int index) {
        AppWidgetHostView view = (AppWidgetHostView) ((ViewGroup) launcher.findViewById(R.id.widgets)).getChildAt(index);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Margin divided by the view's size gives the cell index, for example leftMargin 270 with
        // width 270 gives column 1.
        return view.getAppWidgetInfo().provider.getClassName() + " at " + params.leftMargin / params.width
                + "," + params.topMargin / params.height;
    }

    @Test
    public void tappedWidgetIsBoundConfiguredPlacedAndKept() throws Exception {
        HomeScreen.freshPreferences(false);
        HomeScreen.installApp("com.example.weather", "Forecast");
        HomeScreen.installApp("com.example.clock", "Time");
        AppWidgetProviderInfo forecast = addWidget("com.example.weather", "com.example.weather.Small", 10);
        AppWidgetProviderInfo clock = addWidget("com.example.clock", "com.example.clock.Digital", 10);
        clock.configure = new ComponentName("com.example.clock", "com.example.clock.Setup");
        Launcher launcher = HomeScreen.start();
        ShadowActivity screen = shadowOf(launcher);

        // binding needs the user's yes: declined, nothing is placed
        nextWidgetId(launcher, 5);
        pickWidget(launcher, 0);
        Intent ask = screen.getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, ask.getAction());
        screen.receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(0, ((ViewGroup) launcher.findViewById(R.id.widgets)).getChildCount());

        nextWidgetId(launcher, 6);
        pickWidget(launcher, 0);
        ask = screen.getNextStartedActivityForResult().intent;
        // Binds the id taken from the request itself before answering RESULT_OK, so the launcher
        // finds a bound widget.
        shadowOf(AppWidgetManager.getInstance(launcher)).bindAppWidgetId(ask.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1), forecast.provider);
        screen.receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals("com.example.weather.Small at 0,0", shownWidget(launcher, 0));

        // allowed to bind: the widget's own setup screen runs first
        shadowOf(AppWidgetManager.getInstance(launcher)).setAllowedToBindAppWidgets(true);
        nextWidgetId(launcher, 7);
        pickWidget(launcher, 1);
        Intent setup = screen.getNextStartedActivityForResult().intent;
        assertEquals(clock.configure, setup.getComponent());
        screen.receiveResult(setup, Activity.RESULT_OK, null);

        launcher.finish();
        // A new Launcher shows both widgets again from storage, the second one in column 1 of row
        // 0.
        Launcher restarted = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals("com.example.weather.Small at 0,0", shownWidget(restarted, 0));
        assertEquals("com.example.clock.Digital at 1,0", shownWidget(restarted, 1));

        // an app dragged onto a widget's cell stays where it was
        ScreenDb.addItemToDatabase(restarted, new ShortcutInfo(new Intent(Intent.ACTION_MAIN)
                .setClassName("com.example.clock", "com.example.clock.Main"), 0), LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 3, 0);
        // reloadDesktop re-reads the database so cell 3 shows the new shortcut; the long press
        // picks it up before the drop.
        restarted.reloadDesktop();
        HomeScreen.cell(restarted, 3).itemView.performLongClick();
        View widgetCell = HomeScreen.cell(restarted, 0).itemView;
        // An ACTION_UP 5 px inside cell 0, the widget's cell, goes straight to the desktop view as
        // the drop point.
        restarted.getDesktopView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, widgetCell.getX() + 5, widgetCell.getY() + 5, 0));
        assertEquals("Time", HomeScreen.cell(restarted, 3).label.getText().toString());
    }
}
