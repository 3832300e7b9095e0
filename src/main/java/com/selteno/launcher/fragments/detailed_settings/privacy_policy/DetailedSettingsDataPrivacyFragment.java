/*
 * Data-privacy settings screen whose buttons send the device's advertising id as a user hash to a
 * remote service, either to delete the user's data or to download it. The id arrives through a
 * listener into advertisingId, and every button ignores taps until it is non-empty. Both delete
 * and withdraw post to DELETE_URL; a 200 reply triggers withdrawConsent, which wipes local state,
 * opens GDPRActivity and then disables the Launcher component. Download may first need a storage
 * permission, in which case onRequestPermissionsResult resumes it. Network callbacks run off the
 * main thread, so every user message goes through showToast, which posts to the UI thread.
 */
package com.selteno.launcher.fragments.detailed_settings.privacy_policy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.launcher3.Launcher;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.selteno.launcher.R;
import com.selteno.launcher.fragments.detailed_settings.model.BasicDetailedSettingsFragment;
import com.selteno.launcher.utilities.AppUtils;
import com.evvario.ActivityUtils;
import com.evvario.ForceDestroyEvent;
import com.evvario.GDPRActivity;
import com.selririo.scheduled_alarms.model.AlarmInfo;
import com.dramerio.db.Database;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.gdpr.GdprService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class DetailedSettingsDataPrivacyFragment
        extends BasicDetailedSettingsFragment {

    /**
     * Seconds, applied to each of connect, read and write on every client built here.
     */
    protected static final transient long TIME_OUT = 10;

    /**
     * The base address comes from a system property, with a built-in default, and is read once
     * when the class loads; the path is appended to it.
     */
    protected static final transient String DOWNLOAD_URL = System.getProperty("api.gdpr-data.example", "https://api.gdpr-data.example/") + "api/gdpr-user-download.php";
    protected static final transient String DELETE_URL = System.getProperty("api.gdpr-data.example", "https://api.gdpr-data.example/") + "api/gdpr-user-delete.php";

    protected static final transient String TAG = "GDPRPrivacy";

    /**
     * Only an exact 200 counts as success; any other status, including other 2xx codes, takes the
     * error branch.
     */
    protected static final transient int SUCCESS = 200;

    /**
     * Echoed back as requestCode, so onRequestPermissionsResult can tell this request apart.
     */
    protected static final transient int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 326;

    /**
     * Null until the advertising-id listener fires; the click handlers check it with
     * TextUtils.isEmpty, so taps before then do nothing.
     */
    protected String advertisingId;

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Must run before the findViewById calls below, which search mRootView and would otherwise
        // get null.
        setContentView(R.layout.fragment_detailed_settings_data_privacy, container);
        setTitle(R.string.detailed_settings_data_privacy_settings);

        // The id is delivered through the listener instead of being returned, so the field is
        // filled only once it is delivered.
        com.dramerio.tmelib.AdvertisingIdHelper.getInstance(getContext()).requestAdvertisingId(
                new com.dramerio.tmelib.AdvertisingIdHelper.AdvertisingIdListener() {
            @Override
            public void onAdvertisingId(final String _advertisingId) {
                advertisingId = _advertisingId;
            }
        });

        final View _deletePrivateData = findViewById(R.id.delete_private_data);
        // A layout without this view just leaves the action unwired instead of throwing.
        if (_deletePrivateData != null) {
            _deletePrivateData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    if (!TextUtils.isEmpty(advertisingId))
                        deleteUserDataAndWithdrawConsent(advertisingId);
                }
            });
        }

        final View _withdrawConsent = findViewById(R.id.withdraw_consent);
        if (_withdrawConsent != null) {
            _withdrawConsent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Withdraw takes the same path as delete: consent is withdrawn only after the
                    // server confirms the deletion.
                    if (!TextUtils.isEmpty(advertisingId))
                        deleteUserDataAndWithdrawConsent(advertisingId);
                }
            });
        }

        final View _downloadData = findViewById(R.id.download_data);
        if (_downloadData != null) {
            _downloadData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!TextUtils.isEmpty(advertisingId))
                    {
                        Context context = DetailedSettingsDataPrivacyFragment.this.getContext();

                        if (context != null)
                        {
                            // From Android 10 the file goes to the app's own Downloads folder,
                            // which needs no storage permission.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                                    context,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED){

                                // Without the permission the download waits; it restarts from
                                // onRequestPermissionsResult once the user grants it.
                                DetailedSettingsDataPrivacyFragment.this.requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                            }
                            else
                            {
                                downloadUserData(advertisingId);
                            }
                        }
                    }
                }
            });
        }

        // Null here only if inflation did not run.
        return mRootView;
    }

    @Override
    public void onResume() {
        // The base class has already set the title and logged a screenView under the class name,
        // so each resume logs a second screenView under this fixed screen name.
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString("screenName", "settings_dataPrivacy");
        UberAnalytics.getInstance().logEvent(7, "screenView", bundle, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Returns early when the activity is gone or finishing, so no dialog is shown on a dying
        // activity.
        final Activity activity = getActivitySafe();
        if (activity == null)
            return;

        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE: {
                // An empty result array, which Android sends when the request is cancelled, counts
                // as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    downloadUserData(advertisingId);
                } else {

                    final Context context = getContext();
                    // On denial the dialog explains why the permission is needed; its positive
                    // button asks again with the same request code, so this method runs once more,
                    // and the negative button just closes it.
                    new AlertDialog.Builder(context)
                            .setCancelable(true)
                            .setMessage(R.string.gdpr_external_storage_info)
                            .setPositiveButton(R.string.gdpr_external_storage_allow,
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int which) {

                                    requestPermissions(
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_CODE_WRITE_EXTERNAL_STORAGE);

                                }
                            })
                            .setNegativeButton(R.string.gdpr_external_storage_deny, null)
                            .create().show();
                }
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs only after the server confirms deletion. It clears local state, tells the server about
     * the withdrawal, sends the user to GDPRActivity and then shuts the launcher down in two
     * delayed steps.
     */
    private void withdrawConsent(){

        final Activity activity = getActivity();
        if (!ActivityUtils.isAlive(activity))
            return;

        try {
            // The application must implement GdprService; if it does not, the cast throws and the
            // catch at the end silently skips every later step.
            final GdprService app = (GdprService) activity.getApplication();

            // clearState runs both before the local wipe and again after reportWithdraw, so the
            // state is empty when the method ends.
            app.clearState();

            // Removes every AlarmInfo row, not only rows for this user.
            Database.delete(AlarmInfo.class).execute();
            com.dramerio.tmelib.internal.cache.TmeCache.clear();

            app.reportWithdraw();

            app.clearState();

            AppPreferences.setForceOpenLauncherAfterBooster(true);

            Intent _intent = new Intent(activity, GDPRActivity.class);
            _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(_intent);

            // After 50 ms, and only if the activity is still alive, a ForceDestroyEvent is posted
            // on the default EventBus from the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (com.evvario.ActivityUtils.isAlive(activity))
                        EventBus.getDefault().post(new ForceDestroyEvent());
                }
            }, 50);

            // The Launcher component is disabled after 500 ms, which is after the 50 ms event,
            // with no alive check, using the activity captured above.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.setComponentEnabled(activity, Launcher.class, false);
                }
            }, 500);

        } catch (Throwable t) {

        }


    }

    /**
     * Builds a new client for each call and posts the hash as JSON, e.g. hash abc gives
     * {"user_hash":"abc"}. The reply arrives on an OkHttp worker thread.
     */
    protected void deleteUserDataAndWithdrawConsent(final String userHash) {

        OkHttpClient.Builder b =
                new OkHttpClient.Builder();

        b.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        b.readTimeout(TIME_OUT, TimeUnit.SECONDS);
        b.writeTimeout(TIME_OUT, TimeUnit.SECONDS);

        final OkHttpClient client = b.build();

        final MediaType JSON =
                MediaType.parse("application/json; charset=utf-8");

        String json = String.format(
                "{\"user_hash\":\"%s\"}", userHash);

        Log.v(TAG, "deleteUserDataAndWithdrawConsent " + json);

        final RequestBody body = RequestBody.create(JSON, json);

        final Request request = new Request.Builder()
                .url(DELETE_URL)
                .post(body)
                .build();

        // FirebasePerfOkHttpClient wraps the asynchronous enqueue so that the request is also
        // traced.
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, final IOException exception) {

                final Activity activity = getActivity();
                // If the fragment has been detached, getActivity is null and the failure is
                // dropped without a report or a toast.
                if (!ActivityUtils.isAlive(activity))
                    return;

                try {

                    ((GdprService)activity.getApplication()).reportDelete(exception.toString());

                    Log.v(TAG, "call " + call.toString() + " exception " + exception.toString());
                    showToast(activity.getString(R.string.gdpr_delete_data_error));

                } catch (Throwable t) {

                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                final Activity activity = getActivity();
                if (!ActivityUtils.isAlive(activity))
                    return;

                try {

                    final GdprService app = (GdprService)activity.getApplication();

                    // string() reads and consumes the whole body, so the body cannot be read again
                    // after this line.
                    Log.v(TAG, "response " + response.toString() + " " + response.body().string());

                    // A 200 reports success (null) and starts withdrawConsent; any other code is
                    // reported as, for example, "code:404", and consent is kept.
                    if (response.code() == SUCCESS) {
                        app.reportDelete(null);
                        showToast(activity.getString(R.string.gdpr_delete_data_success));
                        withdrawConsent();
                    } else {
                        app.reportDelete("code:" + response.code());
                        showToast(activity.getString(R.string.gdpr_delete_data_error));
                    }

                } catch (Throwable t) {

                }
            }
        });
    }

    /**
     * Posts the hash to DOWNLOAD_URL and saves the response body under the server-given filename
     * in the public Downloads folder (the app's own one from Android 10).
     */
    protected void downloadUserData(final String userHash) {

        OkHttpClient.Builder b =
                new OkHttpClient.Builder();

        b.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        b.readTimeout(TIME_OUT, TimeUnit.SECONDS);
        b.writeTimeout(TIME_OUT, TimeUnit.SECONDS);

        // Same client setup and JSON body as the delete request, sent to DOWNLOAD_URL.
        final OkHttpClient client = b.build();

        final MediaType JSON =
                MediaType.parse("application/json; charset=utf-8");

        String json = String.format(
                "{\"user_hash\":\"%s\"}", userHash);

        Log.v(TAG, "downloadUserData " + json);

        final RequestBody body = RequestBody.create(JSON, json);

        final Request request = new Request.Builder()
                .url(DOWNLOAD_URL)
                .post(body)
                .build();

        // Captures the quoted name after filename=, e.g. attachment; filename="data.txt" gives
        // data.txt; an unquoted filename does not match and ends in the regex_matching_problem
        // branch.
        final Pattern _filename_pattern = Pattern.compile("filename=\"([^\"]+)\"");

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, final IOException exception) {

                final Activity activity = getActivity();
                if (!ActivityUtils.isAlive(activity))
                    return;

                try {

                    ((GdprService)activity.getApplication()).reportDownload(exception.toString());

                    Log.v(TAG, "call " + call.toString() + " exception " + exception.toString());
                    showToast(activity.getString(R.string.gdpr_download_data_error));

                } catch (Throwable t) {

                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                final Activity activity = getActivity();
                // The response is closed before this early return, because the finally below is
                // not reached from here.
                if (!ActivityUtils.isAlive(activity)) {
                    response.close();
                    return;
                }

                // Fetched outside the try so that the catch can still report a failure through it.
                GdprService app = (GdprService)activity.getApplication();
                try {

                    // This return still passes through the finally, which closes the response.
                    if (SUCCESS != response.code()) {

                        showToast(activity.getString(R.string.gdpr_download_data_error));
                        app.reportDownload("code:" + response.code());
                        return;
                    }

                    // If the header is absent, get returns null and the matcher call throws; the
                    // catch then reports that exception's text.
                    final String _contentDisposition = response.headers().get("Content-Disposition");
                    final Matcher _matcher = _filename_pattern.matcher(_contentDisposition);

                    if (_matcher.find()) {

                        // keep only the last path segment so the file stays in Downloads
                        final String _filename = new File(_matcher.group(1)).getName();

                        // From API 29 (Q) the file goes to the app-specific Downloads directory;
                        // earlier versions use the shared public Downloads directory, which needs
                        // the permission requested above.
                        File _file = new File(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                ? activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                                : Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile(),
                                _filename);

                        // Any write failure throws into the catch below, which reports
                        // t.toString(). The sink is closed either way.
                        BufferedSink sink = Okio.buffer(Okio.sink(_file));
                        try {
                            sink.writeAll(response.body().source());

                            sink.flush();
                        } finally {
                            sink.close();
                        }

                        // Checked after writing so that a file that was never created is reported
                        // as device_unable_to_save_file.
                        if (_file.exists()) {
                            final DownloadManager downloadManager =
                                    (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

                            // Registers the finished file with the system DownloadManager as a
                            // completed download, with the file name as title and description,
                            // media-scannable, text/plain, its path and size, and a visible
                            // notification.
                            downloadManager.addCompletedDownload(
                                            _file.getName(),
                                            _file.getName(),
                                            true, "text/plain",
                                            _file.getAbsolutePath(),
                                            _file.length(), true);

                            showToast(activity.getString(R.string.gdpr_download_data_success));
                            app.reportDownload(null);
                        } else {
                            showToast(activity.getString(R.string.gdpr_download_data_error));
                            app.reportDownload("device_unable_to_save_file");
                        }

                    } else {

                        showToast(activity.getString(R.string.gdpr_download_data_error));
                        app.reportDownload("regex_matching_problem");
                    }

                } catch (Throwable t) {

                    // Nested try so that a failure while logging, showing the toast or reporting
                    // cannot escape the callback.
                    try {
                        Log.v(TAG, "error " + t.toString());
                        showToast(activity.getString(R.string.gdpr_download_data_error));

                        if (app != null)
                            app.reportDownload(t.toString());

                    } catch (Throwable t2) {

                    }

                } finally {
                    // The body is closed whatever the status, so the connection is released.
                    response.close();
                }



            }
        });

    }

    /**
     * Callable from any thread: it does nothing when the activity is not alive, and otherwise
     * posts a long toast to the UI thread.
     */
    protected void showToast(final String message) {

        final Activity activity = getActivity();
        if (!ActivityUtils.isAlive(activity))
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
