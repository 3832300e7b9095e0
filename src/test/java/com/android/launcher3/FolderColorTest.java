/*
 * Follows one desktop folder through three steps. A badge broadcast sent while the folder is open
 * must update the badge inside the folder without replacing the desktop adapter. The activity is
 * then paused and resumed with the folder still open. A touch on the fourth color swatch must then
 * recolor the open folder's panel and the folder icon, and the icon must keep that color in a
 * newly created launcher. Expected colors come from the color resource and Folder.backgroundColor
 * rather than literal values.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.dramerio.folder.FolderColorAdapter;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.selteno.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FolderColorTest {

    private static void layout(RecyclerView list, int width) {
        // Measures at an exact width and at most 1920 high, then lays out at the measured height
        // so the visible holders get bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, width, list.getMeasuredHeight());
    }

    private static int folderIconColor(Launcher launcher) {
        // The folder sits in cell 0, and its icon drawable is a GradientDrawable whose default
        // color is the folder color.
        return ((GradientDrawable) HomeScreen.cell(launcher, 0).icon.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void tappedSwatchColoursTheOpenFolderAndItsIconAndIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        HomeScreen.freshPreferences(false);
        ComponentName mail = HomeScreen.installApp("com.example.mail", "Mail");
        FolderInfo stored = new FolderInfo();
        stored.setTitle("Games");
        ScreenDb.addItemToDatabase(context, stored, LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 0, 0);
        ScreenDb.addItemToDatabase(context, new ShortcutInfo(new Intent(Intent.ACTION_MAIN).setComponent(mail), 0), stored.id, 0, 0, 0);
        AppPreferences.setBadgesEnabled(true);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        HomeScreen.idle(300);

        HomeScreen.cell(launcher, 0).itemView.performClick();
        Folder folder = launcher.getOpenFolder();
        RecyclerView.Adapter<?> desktop = launcher.getDesktopView().getAdapter();

        // a badge while the folder is open: drawn in the folder, the desktop is not built again
        context.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count_package_name", mail.getPackageName())
                .putExtra("badge_count_class_name", mail.getClassName())
                .putExtra("badge_count", 7));
        HomeScreen.idle(200);
        // The same adapter object shows the desktop was not rebuilt for the badge.
        assertSame(desktop, launcher.getDesktopView().getAdapter());
        RecyclerView contents = folder.findViewById(R.id.folder_contents);
        layout(contents, 1080);
        assertEquals("7", ((Launcher.ItemHolder) contents.findViewHolderForAdapterPosition(0)).badge.getText().toString());

        // the home screen comes back with the folder still open: the desktop is read again
        controller.pause().resume();
        RecyclerView picker = null;
        // The color picker is the direct child RecyclerView whose adapter is a FolderColorAdapter;
        // if none is found, picker stays null and the layout call below fails.
        for (int i = 0; i < folder.getChildCount(); i++) {
            View child = folder.getChildAt(i);
            if (child instanceof RecyclerView && ((RecyclerView) child).getAdapter() instanceof FolderColorAdapter) {
                picker = (RecyclerView) child;
            }
        }
        // A width of 4000 makes sure the swatch at position 3 is laid out and has a holder.
        layout(picker, 4000);
        View swatch = picker.findViewHolderForAdapterPosition(3).itemView;
        long now = SystemClock.uptimeMillis();
        // The swatch is chosen by a down and an up event at (5, 5), 50 ms apart, followed by 600
        // ms of idle for the change to apply.
        swatch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        swatch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        HomeScreen.idle(600);

        int chosen = context.getResources().getColor(R.color.folder_background_3);
        int panel = ((ColorDrawable) folder.getBackground()).getColor();
        // Alpha is forced to full on the panel color and only the RGB of the resource is compared,
        // e.g. 0x80112233 | 0xFF000000 gives 0xFF112233.
        assertEquals(Color.rgb(Color.red(chosen), Color.green(chosen), Color.blue(chosen)), panel | 0xFF000000);
        // The icon is expected in the color Folder.backgroundColor derives from the same resource,
        // which need not equal the panel's color.
        int icon = Folder.backgroundColor(context, R.color.folder_background_3);
        assertEquals(icon, folderIconColor(launcher));

        // kept: the folder icon has the colour after a restart
        launcher.finish();
        assertEquals(icon, folderIconColor(Robolectric.buildActivity(Launcher.class).setup().get()));
    }
}
