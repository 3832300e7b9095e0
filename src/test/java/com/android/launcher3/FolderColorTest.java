package com.android.launcher3;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.dramerio.folder.FolderColorAdapter;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.selteno.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FolderColorTest {

    @Test
    public void tappedSwatchColoursTheOpenFolderAndIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        HomeScreen.freshPreferences(false);
        FolderInfo stored = new FolderInfo();
        stored.setTitle("Games");
        ScreenDb.addItemToDatabase(context, stored, LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 0, 0);
        Launcher launcher = HomeScreen.start();

        HomeScreen.cell(launcher, 0).itemView.performClick();
        Folder folder = launcher.getOpenFolder();
        RecyclerView picker = null;
        for (int i = 0; i < folder.getChildCount(); i++) {
            View child = folder.getChildAt(i);
            if (child instanceof RecyclerView && ((RecyclerView) child).getAdapter() instanceof FolderColorAdapter) {
                picker = (RecyclerView) child;
            }
        }
        picker.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        picker.layout(0, 0, 4000, picker.getMeasuredHeight());
        View swatch = picker.findViewHolderForAdapterPosition(3).itemView;
        long now = SystemClock.uptimeMillis();
        swatch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        swatch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        HomeScreen.idle(600);

        int chosen = context.getResources().getColor(R.color.folder_background_3);
        int panel = ((ColorDrawable) folder.getBackground()).getColor();
        assertEquals(Color.rgb(Color.red(chosen), Color.green(chosen), Color.blue(chosen)), panel | 0xFF000000);

        // kept: the stored folder has the colour after the desktop is read again
        launcher.closeFolder();
        LauncherAppState.getInstance().getModel().invalidate(false, true);
        FolderInfo reloaded = (FolderInfo) LauncherAppState.getInstance().getModel().getDesktopItems(context).get(0);
        assertEquals(R.color.folder_background_3, reloaded.color);
    }
}
