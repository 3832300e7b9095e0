/*
 * Starts ThemeActivity through Robolectric, waits on the main looper for loading, and checks the
 * list rows, dialogs and views that result. Settings are read from the URL in the "cdn.example"
 * system property. Tests needing other settings point that property at their own StubServer
 * serving a temporary settings.json, or at a socket whose response never ends. The @After method
 * restores the URL and clears the ExperimentManager singleton. start, waitFor, waitForMainScreen,
 * rows and shown are static so ThemeApplyWizardTest can reuse them.
 */
package com.elbelix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dramerio.genericthemelibrary.receiver.GdprDialog;
import com.dramerio.tmelib.internal.experiments.ExperimentManager;
import com.evvario.GdprPrivacyDialog;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.DisplayAssetHtmlActivity;
import com.selteno.launcher.fragments.screenfragment.ThemePreviewsScreenFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** ThemeActivity as GDPRActivity starts it: the loading gate, then the grid from the server's settings. */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityStartTest {

    private StubServer ownServer;
    private String mainCdn;

    @After
    public void restoreServer() throws Exception {
        // The URL is restored before the server stops, and experiments are cleared last so the
        // next test reads its variant afresh instead of reusing this one's.
        if (mainCdn != null) System.setProperty("cdn.example", mainCdn);
        if (ownServer != null) ownServer.stop();
        resetExperiments();
    }

    static ThemeActivity start(String hybridPackage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class)
                .setAction("UNKNOWN_ACTION").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The hybrid extra is added only when a package is given. setup() runs create, start and
        // resume before the activity is returned.
        if (hybridPackage != null) intent.putExtra("hybridLauncherPackageName", hybridPackage);
        return Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of idle plus a 10 ms sleep, about ten seconds. A final idle runs
        // anything the last background step posted, then the assertion fails with its message if
        // the condition is still false.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.call());
    }

    static void waitForMainScreen(final ThemeActivity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Needs both the shown flag and a null loadingDialog field, so the loading gate
                // has fully closed before any check runs.
                return activity.mainScreenShown && activity.loadingDialog == null;
            }
        });
    }

    static List<String> rows(ThemeActivity activity) {
        List<String> rows = new ArrayList<>();
        for (ThemeListItem item : activity.themeAdapter.getItems()) {
            // A CROSS_PROMO row whose item is named "Neon Glow" becomes "CROSS_PROMO:Neon Glow",
            // and a GALLERY row with no item stays "GALLERY".
            rows.add(item.getType() + (item.getItem() != null ? ":" + item.getItem().name : ""));
        }
        return rows;
    }

    /** A second stand-in server whose settings hold the given themes list and experiment variant. */
    private void serveSettings(String themes, String applyPopup) throws Exception {
        File data = Files.createTempDirectory("settings").toFile();
        // store-data.themes receives the raw themes argument and experiments.apply_popup the
        // variant, both inserted without escaping, so callers must pass valid JSON and a plain
        // string.
        String json = "{\"store-data\": {\"themes\": " + themes + "},"
                + " \"experiments\": {\"apply_popup\": \"" + applyPopup + "\"}}";
        Files.write(new File(data, "settings.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        ownServer = new StubServer(data);
        ownServer.listen();
        // The original URL is kept for @After before being replaced. The new base URL gets a
        // trailing slash like the others, and experiments are cleared so the variant is read from
        // this server.
        mainCdn = System.getProperty("cdn.example");
        System.setProperty("cdn.example", ownServer.getBaseUrl() + "/");
        resetExperiments();
    }

    private static void resetExperiments() throws Exception {
        // Sets the private static instance field to null by reflection, dropping the manager built
        // by an earlier test.
        Field instance = ExperimentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The last dialog of that type that was shown, null if none was. */
    static Dialog shown(Class<? extends Dialog> type) {
        Dialog found = null;
        // ShadowDialog lists shown dialogs in order, so the loop keeps the latest match. Callers
        // call isShowing on the result, which assumes one was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) found = dialog;
        }
        return found;
    }

    private static String item(int id) {
        // Builds one theme item. For id 3 this gives name "T3", package com.example.t3, a market
        // URL for that package and the shared small image.
        return "{\"id\": " + id + ", \"name\": \"T" + id + "\", \"packageName\": \"com.example.t" + id + "\","
                + " \"market_url\": \"market://details?id=com.example.t" + id + "\", \"imageSmall\": \"files/neon_icon.png\"}";
    }

    @Test
    public void startedAsGdprActivityStartsIt_showsTheGridAndATileOpensThePreviews() throws Exception {
        ThemeActivity activity = start("com.example.hybrid");
        waitForMainScreen(activity);
        // After loading, the latest LoadingDialog has been dismissed.
        assertFalse(shown(LoadingDialog.class).isShowing());

        // Default settings give two header rows, the horizontal section and two theme tiles.
        assertEquals("[GALLERY, BANNER_PROXY, HOR_SECTION, CROSS_PROMO:Neon Glow, CROSS_PROMO:Ocean Blue]",
                rows(activity).toString());
        // the hybrid launcher is the target, named after the settings; not installed, so the
        // "popup" variant asks through the install dialog
        assertEquals("com.example.hybrid", activity.getThemeController().getSelectedTheme().getPackageName());
        assertEquals("Example Launcher", activity.getThemeController().getSelectedTheme().getName());
        // applyMode is static on ThemeActivity, so it is read from the class rather than from this
        // activity.
        assertEquals(2, ThemeActivity.applyMode);
        assertEquals(View.VISIBLE, activity.themeList.getVisibility());

        RecyclerView list = activity.themeList;
        // The RecyclerView creates view holders only after measure and layout. An exact 1080 by
        // 4000 px gives room for position 3, the Neon Glow tile, to be bound and clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Idling lets the fragment transaction commit before the container is read.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(shown instanceof ThemePreviewsScreenFragment);
        assertEquals("themes", shown.getArguments().getString("category"));
        // The previews open on the themes category, starting from the clicked tile.
        assertTrue(shown.getArguments().getString("start_theme").contains("Neon Glow"));
    }

    @Test
    public void offlineStartWaitsForTheNetworkThenLoads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network info makes the device look offline before the screen starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        ThemeActivity activity = start(null);
        shadowOf(Looper.getMainLooper()).idle();

        // Offline, the screen shows GdprDialog instead of a loading dialog and keeps only the two
        // header rows.
        assertTrue(shown(GdprDialog.class).isShowing());
        assertNull(activity.loadingDialog);
        assertEquals("[GALLERY, BANNER_PROXY]", rows(activity).toString());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast is what the screen reacts to here. After it, loading runs and
        // the grid fills.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForMainScreen(activity);

        assertFalse(shown(GdprDialog.class).isShowing());
        // Five rows: the two headers, the section and the two themes, as in the first test.
        assertEquals(5, activity.themeAdapter.getItemCount());
    }

    @Test
    public void offlineStartLoadsWhenTheUserComesBackOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<ThemeActivity> screen = Robolectric.buildActivity(ThemeActivity.class).setup();
        // Here no broadcast is sent: resuming with the network back is enough to start loading.
        screen.pause();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        screen.resume();
        waitForMainScreen(screen.get());

        assertEquals(5, screen.get().themeAdapter.getItemCount());
    }

    /** Points the settings at a server that keeps answering one header byte at a time, so they never arrive. */
    private ServerSocket silentSettings() throws Exception {
        // Port 0 picks a free port, with a backlog of 5, bound to loopback only.
        final ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = silent.accept()) {
                // Only one connection is accepted. The loop ends when the test closes the server
                // socket, and the write failure that follows just ends the thread.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nX-Wait: ".getBytes(StandardCharsets.UTF_8));
                while (!silent.isClosed()) {
                    socket.getOutputStream().write('.');
                    Thread.sleep(200);
                }
            } catch (Exception ignored) {
                // closed by the test
            }
        }).start();
        mainCdn = System.getProperty("cdn.example");
        // Unlike serveSettings, no StubServer is kept, so @After only restores the URL.
        System.setProperty("cdn.example", "http://127.0.0.1:" + silent.getLocalPort() + "/");
        return silent;
    }

    @Test
    public void loadingGateOpensAfterItsTimeoutWhenTheSettingsDoNotAnswer() throws Exception {
        ServerSocket silent = silentSettings();
        final ThemeActivity activity = start(null);

        // After 10 s the gate is still up, and after 6 s more (16 s in all) it has closed on its
        // own, so its timeout lies between 10 and 16 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shown(LoadingDialog.class).isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(shown(LoadingDialog.class).isShowing());
        // Only the header rows remain, since the settings never arrived.
        assertEquals("[GALLERY, BANNER_PROXY]", rows(activity).toString());

        // Closing the socket ends the hanging request. The test then waits until the activity
        // still marks settingsReady after the failed load.
        silent.close();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.settingsReady;
            }
        });
    }

    @Test
    public void screenEndedWhileLoadingLeavesNoDialogAndItsTimeoutOpensNoGate() throws Exception {
        ServerSocket silent = silentSettings();
        ActivityController<ThemeActivity> screen = Robolectric.buildActivity(ThemeActivity.class).setup();
        // One second in, the loading gate is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(LoadingDialog.class).isShowing());

        // Destroying the screen must dismiss the dialog at once. Then 16 s, past the gate's
        // timeout, must not mark the main screen shown on the ended activity.
        screen.pause().stop().destroy();
        assertFalse(shown(LoadingDialog.class).isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertFalse(screen.get().mainScreenShown);
        silent.close();
    }

    @Test
    public void emptyThemesListLeavesOnlyTheHeaderRows() throws Exception {
        // The themes list is an empty JSON array.
        serveSettings("[]", "popup");
        ThemeActivity activity = start(null);
        waitForMainScreen(activity);

        assertEquals("[GALLERY, BANNER_PROXY]", rows(activity).toString());
    }

    @Test
    public void everyFourthTileGetsAWideRowThatFallsBackToCrossPromo() throws Exception {
        // One category with key "k" holding items T1 to T5, served with the popup_no_promo
        // variant.
        serveSettings("[{\"key\": \"k\", \"name\": \"K\", \"list\": [" + item(1) + "," + item(2) + ","
                + item(3) + "," + item(4) + "," + item(5) + "]}]", "popup_no_promo");
        ThemeActivity activity = start(null);
        waitForMainScreen(activity);

        List<String> rows = rows(activity);
        // wide row before the fifth tile repeats item (5/2 + 4) % 5 = 1, i.e. T2
        assertEquals("[GALLERY, BANNER_PROXY, HOR_SECTION, CROSS_PROMO:T1, CROSS_PROMO:T2, CROSS_PROMO:T3,"
                + " CROSS_PROMO:T4, NATIVE_AD:T2, CROSS_PROMO:T5]", rows.toString());
        // no ad is served: the wide row shows the cross-promo of its item
        NativeAdViewHolder holder = (NativeAdViewHolder) activity.themeAdapter.createHolder(activity.themeList, 3);
        activity.themeAdapter.bindHolder(holder, 7);
        assertEquals(View.VISIBLE, holder.crossContent.getVisibility());
        assertEquals(View.GONE, holder.adContent.getVisibility());
        assertEquals("T2", holder.crossName.getText().toString());

        // "popup_no_promo" with the target missing: mode 3, the promo pager instead of the list
        assertEquals(3, ThemeActivity.applyMode);
        assertEquals(View.VISIBLE, activity.galleryView.getVisibility());
        assertEquals(View.GONE, activity.themeList.getVisibility());
        // The promo pager holds three pages, and one automatic step moves it from page 0 to page 1
        // within 2.1 s.
        assertEquals(3, activity.bannerPager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, activity.bannerPager.getCurrentItem());
    }

    @Test
    public void drawerShowsOtherThemesTheLauncherStoreAndThePrivacyPages() throws Exception {
        final ThemeActivity activity = start(null);
        waitForMainScreen(activity);
        Application app = RuntimeEnvironment.getApplication();

        activity.findViewById(R.id.gdpr_download_launcher).performClick();
        // The launcher store link carries a URL-encoded referrer with source, medium and campaign,
        // where the campaign is notset.
        assertEquals("market://details?id=com.example.launcher&referrer="
                + "utm_source%3DthemeTMECategory%26utm_medium%3Dhyperlink%26utm_campaign%3Dnotset",
                shadowOf(app).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.gdpr_privacy_policy).performClick();
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals(DisplayAssetHtmlActivity.class.getName(), policy.getComponent().getClassName());
        // The privacy policy opens in DisplayAssetHtmlActivity, with its address in the Url extra.
        assertEquals("http://studio.example/app-privacy-policy.html", policy.getStringExtra("Url"));

        activity.findViewById(R.id.gdpr_data_privacy).performClick();
        assertTrue(shown(GdprPrivacyDialog.class).isShowing());

        activity.findViewById(R.id.gdpr_other_themes).performClick();
        // Other themes reloads the list in the background. The result drops the gallery row,
        // leaves four rows and hides the apply button.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.themeAdapter.getItemCount() == 4;
            }
        });
        assertEquals("[BANNER_PROXY, HOR_SECTION, CROSS_PROMO:Neon Glow, CROSS_PROMO:Ocean Blue]",
                rows(activity).toString());
        assertEquals(View.GONE, activity.applyButton.getVisibility());
    }
}
