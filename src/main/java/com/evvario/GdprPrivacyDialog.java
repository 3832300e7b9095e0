/*
 * Full-screen dialog that lets a user delete their server-side data, withdraw consent, or download
 * a copy of it, with every request keyed by a user hash fetched when the dialog is created. Each
 * button except back does nothing until that hash has arrived. Delete and withdraw both post the
 * hash to the delete endpoint, and a 200 reply wipes local storage, the alarm table and consent
 * state, then relaunches GDPRActivity. Download first needs storage permission below Android 10
 * and asks the host activity for it, so the host must pass the result on to
 * handlePermissionResult. Network replies arrive on OkHttp threads, so toasts go through showToast
 * and each callback checks again that the activity is alive.
 */
package com.evvario;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.selteno.launcher.R;
import com.selririo.scheduled_alarms.model.AlarmInfo;
import com.dramerio.db.Database;
import com.dramerio.genericthemelibrary.gdpr.GdprService;
import com.dramerio.tmelib.UserHashProvider;
import com.dramerio.tmelib.internal.storage.LocalData;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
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

public class GdprPrivacyDialog extends Dialog {
    /**
     * Host activity used for permission requests, toasts, the application object and the restart.
     * It stays null when the dialog is built with a non-Activity context until onAttachedToWindow
     * finds an owner, and every use is guarded by isActivityAlive.
     */
    protected Activity activity;

    /**
     * Null until UserHashProvider calls back. While it is null or empty, the delete, withdraw and
     * download buttons ignore clicks.
     */
    protected String userHash;

    public GdprPrivacyDialog(Context context) {
        super(context, R.style.FullScreenDialogTheme);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // prefer the owner activity when the dialog has one
        final Activity owner = getOwnerActivity();
        if (owner != null) {
            activity = owner;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdpr_data_privacy_dialog);
        // The click handlers read the field when clicked rather than capturing it here, so they
        // see the hash whenever this listener has set it.
        UserHashProvider.getInstance(getContext()).requestHash(new UserHashProvider.HashListener() {
            @Override
            public void onHash(String userHash) {
                GdprPrivacyDialog.this.userHash = userHash;
            }
        });
        // Each view lookup is null-checked, so a layout that leaves out a button still opens
        // without error.
        final View delete_private_data = findViewById(R.id.delete_private_data);
        if (delete_private_data != null) {
            delete_private_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(userHash)) {
                        deleteUserData(userHash);
                    }
                }
            });
        }
        // Withdrawing consent sends the same request as deleting data, so both buttons end in the
        // same server call and the same local reset.
        final View withdraw_consent = findViewById(R.id.withdraw_consent);
        if (withdraw_consent != null) {
            withdraw_consent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(userHash)) {
                        deleteUserData(userHash);
                    }

                }
            });
        }

        final View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        final View download_data = findViewById(R.id.download_data);
        if (download_data != null) {
            download_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(userHash)) {
                        Context context = getContext();
                        if (context != null) {
                            // 326 is the request code that handlePermissionResult matches; the two
                            // must stay equal.
                            // From Android 10 the file goes to the app's own Downloads folder,
                            // which needs no storage permission.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && android.support.v4.content.ContextCompat.checkSelfPermission(context,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // If the activity is gone, the click is dropped without feedback
                                // and the user has to tap again.
                                if (isActivityAlive(activity)) {
                                    activity.requestPermissions(new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 326);
                                }

                            } else {
                                // Reached on Android 10 and later, or when the storage permission
                                // is already granted.
                                downloadUserData(userHash);
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Permission results are delivered to the activity, not the dialog, so the host activity has
     * to call this from its own result callback. Only request code 326 is handled, and any other
     * code passes through the switch untouched.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[]
            grantResults) {
        if (!isActivityAlive(activity)) return;
        switch (requestCode) {
            case 326: {
                // An empty grantResults array, which the platform delivers when a request is
                // interrupted, is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadUserData(userHash);
                } else {
                    final Context context = getContext();
                    // On denial the user sees an explanation and can ask again with the same
                    // request code, which leads back into this method. The negative button only
                    // closes the prompt.
                    new AlertDialog.Builder(context).setCancelable(true).setMessage(R.string
                            .gdpr_external_storage_info).setPositiveButton(R.string
                            .gdpr_external_storage_allow, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (isActivityAlive(activity)) {
                                activity.requestPermissions(new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 326);
                            }
                            return;
                        }
                    }).setNegativeButton(R.string.gdpr_external_storage_deny, null).create().show();
                }
            }
            break;
        }
    }

    /**
     * Resets the app after a successful server-side delete: it clears local storage, reports the
     * withdrawal, empties the alarm table, clears consent state, closes the dialog and opens
     * GDPRActivity. Any Throwable stops the remaining steps and is swallowed without a report.
     */
    private void clearLocalDataAndRestart() {
        if (!isActivityAlive(activity)) return;
        try {
            // The application object must implement GdprService. Otherwise the cast throws and
            // none of the clearing steps run.
            GdprService gdpr = (GdprService) activity.getApplication();
            LocalData.clear();
            gdpr.reportWithdraw();
            Database.delete(AlarmInfo.class).execute();
            gdpr.clearState();

            dismiss();

            Intent gdpr_activity = new Intent(activity, GDPRActivity.class);
            gdpr_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(gdpr_activity);
            // finish the current activity shortly after the GDPR screen has been started
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActivityAlive(activity)) {
                        activity.finish();
                    }
                }
            }, 50L);
        } catch (Throwable e) {
        }
    }

    /**
     * Posts {"user_hash":"<hash>"} to the delete endpoint with 10-second connect, read and write
     * timeouts. The outcome goes to GdprService.reportDelete: null on HTTP 200, "code:<n>" for any
     * other status, or the exception text on a network failure.
     */
    protected void deleteUserData(String userHash) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String json = String.format("{\"user_hash\":\"%s\"}", userHash);
        Log.v("GDPRPrivacy", "deleteUserDataAndWithdrawConsent");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(System.getProperty("api.vendor.example", "https://api.vendor.example/") + "api/gdpr-user-delete.php")
                .post(body)
                .build();
        // The call runs asynchronously through Firebase Performance's OkHttp wrapper, and the
        // callbacks below run on an OkHttp worker thread, not the UI thread.
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // If the activity has already gone, the failure is neither reported nor shown to
                // the user.
                if (isActivityAlive(activity)) {
                    try {
                        final GdprService gdpr = (GdprService) activity.getApplication();
                        gdpr.reportDelete(e.toString());
                        Log.v("GDPRPrivacy", "call " + call.toString() + " exception " + e
                                .toString());
                        showToast(activity.getString(R.string.gdpr_delete_data_error));
                    } catch (Throwable e2) {
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (isActivityAlive(activity)) {
                    try {
                        final GdprService gdpr = (GdprService) activity.getApplication();
                        // body().string() reads the entire body only so it can be logged.
                        Log.v("GDPRPrivacy", "response " + response.toString() + " " + response
                                .body().string());
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            gdpr.reportDelete(null);
                            showToast(activity.getString(R.string.gdpr_delete_data_success));
                            // Only a 200 reply triggers the local reset. Every other status leaves
                            // local data in place and reports the code.
                            clearLocalDataAndRestart();
                        } else {
                            gdpr.reportDelete("code:" + response.code());
                            showToast(activity.getString(R.string.gdpr_delete_data_error));
                        }
                    } catch (Throwable e) {
                    }
                }
                // The response is closed outside the alive check, so the connection is released
                // even when the activity is gone.
                response.close();
            }
        });
    }

    /**
     * Saves the user's data in the public Downloads folder (the app's own one from Android 10)
     * under the name from Content-Disposition
     * and registers it with DownloadManager. reportDownload gets null on success, otherwise
     * "code:<n>", "regex_matching_problem", "save_file_error" or the exception text.
     */
    protected void downloadUserData(String userHash) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String json = String.format("{\"user_hash\":\"%s\"}", userHash);
        Log.v("GDPRPrivacy", "downloadUserData");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(System.getProperty("api.vendor.example", "https://api.vendor.example/") + "api/gdpr-user-download.php")
                .post(body)
                .build();

        // Captures the quoted value after filename=. For example, attachment; filename="data.txt"
        // yields data.txt. An unquoted filename does not match and is reported as
        // regex_matching_problem.
        final Pattern fileNamePattern = Pattern.compile("filename=\"([^\"]+)\"");

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (isActivityAlive(activity)) {
                    try {
                        final GdprService gdpr = (GdprService) activity.getApplication();
                        gdpr.reportDownload(e.toString());
                        Log.v("GDPRPrivacy", "call " + call.toString() + " exception " + e
                                .toString());
                        showToast(activity.getString(R.string.gdpr_download_data_error));
                    } catch (Throwable e2) {
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (isActivityAlive(activity)) {
                    final GdprService gdpr = (GdprService) activity.getApplication();
                    try {
                        if (HttpURLConnection.HTTP_OK == response.code()) {
                            // If the header is missing, the value is null and creating the matcher
                            // throws. The outer catch then reports the exception text.
                            final String contentDisposition = response.headers().get("Content-Disposition");
                            final Matcher matcher = fileNamePattern.matcher(contentDisposition);
                            if (matcher.find()) {
                                // getName keeps only the last path segment, so a header value of
                                // ../../x.txt becomes x.txt.
                                final String filename = new File(matcher.group(1)).getName();
                                final File downloadsBase = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                        ? activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                                        : Environment.getExternalStoragePublicDirectory(Environment
                                                .DIRECTORY_DOWNLOADS)).getAbsoluteFile();
                                final File downloadFile = new File(downloadsBase, filename);
                                // Comparing canonical parents keeps the file inside the chosen
                                // Downloads folder. A value of .. survives getName, its canonical
                                // parent is the folder above Downloads, and it is rejected. A
                                // value of / becomes an empty name and is rejected as well.
                                final File downloadParent = downloadFile.getCanonicalFile().getParentFile();
                                if (filename.isEmpty() || downloadParent == null
                                        || !downloadParent.equals(downloadsBase.getCanonicalFile())) {
                                    throw new IOException("invalid file name: " + filename);
                                }
                                // The body is streamed straight to disk. The finally block closes
                                // the sink even when writing fails, and that failure then goes to
                                // the outer catch.
                                final BufferedSink sink = Okio.buffer(Okio.sink(downloadFile));
                                try {
                                    sink.writeAll(response.body().source());
                                    sink.flush();
                                } finally {
                                    sink.close();
                                }

                                if (downloadFile.exists()) {
                                    final DownloadManager downloadManager = (DownloadManager)
                                            activity.getSystemService
                                            (Context.DOWNLOAD_SERVICE);
                                    // Registers the saved file with the system Downloads list as
                                    // text/plain, with its byte length, and shows a completion
                                    // notification.
                                    downloadManager.addCompletedDownload(downloadFile.getName(),
                                            downloadFile.getName(),
                                            true, "text/plain", downloadFile.getAbsolutePath(),
                                            downloadFile.length(), true);
                                    showToast(activity.getString(R.string.gdpr_download_data_success));
                                    gdpr.reportDownload(null);
                                } else {
                                    showToast(activity.getString(R.string.gdpr_download_data_error));
                                    gdpr.reportDownload("save_file_error");
                                }
                            } else {
                                showToast(activity.getString(R.string.gdpr_download_data_error));
                                gdpr.reportDownload("regex_matching_problem");
                            }
                        } else {
                            showToast(activity.getString(R.string.gdpr_download_data_error));
                            gdpr.reportDownload("code:" + response.code());
                        }
                    } catch (Throwable e) {
                        try {
                            Log.v("GDPRPrivacy", "error " + e.toString());
                            showToast(activity.getString(R.string.gdpr_download_data_error));
                            if (gdpr != null) {
                                gdpr.reportDownload(e.toString());
                            }
                        } catch (Throwable e3) {
                        }
                    }
                }
                response.close();
            }
        });
    }

    /**
     * Can be called from any thread because the toast is posted to the activity's UI thread.
     * Nothing is shown once the activity is finishing or destroyed.
     */
    protected void showToast(final String message) {
        if (!isActivityAlive(activity)) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    // true when the activity is neither finishing nor destroyed
    protected boolean isActivityAlive(Activity activity) {
        if (activity == null) return false;
        // Activity.isDestroyed exists only from API 17, so older devices are checked with
        // isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        } else {
            if (activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }
}
