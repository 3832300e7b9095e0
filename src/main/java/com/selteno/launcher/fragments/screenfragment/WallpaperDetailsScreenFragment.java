/*
 * Shows a horizontally scrolling carousel of wallpaper previews, lets the user apply the centred
 * one to the system and lock screens or share it, and logs analytics for each step. Arguments give
 * the tapped theme, funnel and limits. Store settings load through a callback and are copied into
 * a list on a worker thread, then swapped into the adapter's list on the callback thread. Apply
 * and share both download the large image through one Picasso target into a single cache file. A
 * shared flag then decides whether that file becomes the wallpaper or goes into a share chooser.
 * Each button drops its own listener when tapped, and every end path calls setClickListeners to
 * arm both buttons again.
 */
package com.selteno.launcher.fragments.screenfragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.dramerio.dialog.LoadingDialog;
import com.android.launcher3.dramerio.model.StoreItem;
import com.android.launcher3.dramerio.utilities.WallpaperSetter;
import com.android.launcher3.dramerio.utilities.WallpaperSetter.WallpaperCallback;
import com.android.launcher3.dramerio.utilities.WallpaperSetter.WallpaperTarget;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.selteno.launcher.R;
import com.selteno.launcher.model.CustomSettings;
import com.selteno.launcher.model.WallpaperTheme;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.views.ScreenFragment;
import com.dramerio.gummybutton.GummyButton;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.wang.avi.AVLoadingIndicatorView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import util.log.Logger;

/**
 * Detail screen hosted by ScreenFragment; the layout, toolbar helpers, finish and getActivitySafe
 * come from that base class.
 */
public class WallpaperDetailsScreenFragment extends ScreenFragment {
    /**
     * Bundle keys read by checkArguments; KEY_THEME carries the theme as JSON text, the others
     * carry ints or the funnel string.
     */
    public static final String KEY_MAX_ITEMS = "KEY_MAX_ITEMS";
    public static final String KEY_THEME = "KEY_THEME";
    public static final String KEY_FUNNEL = "KEY_FUNNEL";
    public static final String KEY_POSITION_IN_ADAPTER = "KEY_POSITION_IN_ADAPTER";

    /**
     * Index of the argument theme inside the loaded list; it stays 0 when no id matches, so the
     * carousel then opens at the first item.
     */
    private int startPosition;
    private DiscreteScrollView wallpaperRecycler;
    private WallpapersAdapter wallpapersAdapter;
    /**
     * The adapter keeps this same list instance, so the list is only cleared and refilled, never
     * replaced.
     */
    private List<WallpaperTheme> wallpapersList = new ArrayList<>();
    private WallpaperTheme theme;
    /**
     * Starts at -1 so that the first reported position, even 0, counts as a change and is tracked.
     */
    private int lastAdapterPosition = -1;
    /**
     * Caps how many previews the adapter reports; the default means no cap.
     */
    private int maxItems = Integer.MAX_VALUE;
    private String funnel;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    protected static final int REQUEST_EXTERNAL_STORAGE_CODE = 327;
    private LoadingDialog mLoadingDialog;
    private Dialog mFullScreenDialog;
    /**
     * Wallpaper target chosen in setWallpaper and read later by onSaveBitmap after the download
     * finishes.
     */
    private WallpaperTarget type;
    /**
     * Position of the theme in the list the user came from, as passed in the arguments.
     */
    private int positionInAdapter;
    /**
     * Offset added to carousel positions so that logged positions match the caller's list: if the
     * theme was at 5 there and is at 2 here, the bias is 3, so carousel index 2 is logged as 5.
     */
    private int eventIndexBias;

    private View mainLoadingIndicator;

    /**
     * Set by the apply and share handlers before the shared download starts; onSaveBitmap reads it
     * to choose between applying and sharing.
     */
    private boolean shouldApply;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.screen_fragment_wallpaper_details, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // check if we have arguments
        checkArguments(getArguments());

        // setup toolbar
        setSupportActionBar(findViewById(R.id.toolbar));
        // An empty title leaves the toolbar showing only the up arrow.
        setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainLoadingIndicator = findViewById(R.id.indicator);

        wallpaperRecycler = findViewById(R.id.horizontal_recycler);
        wallpaperRecycler.setHasFixedSize(true);
        wallpaperRecycler.setOrientation(com.yarolegovich.discretescrollview.Orientation.HORIZONTAL);
        // Scales items away from the centre down to 80% of their size, so the neighbours of the
        // centred preview look smaller.
        wallpaperRecycler.setItemTransformer(
                new com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder()
                        .setMinScale(0.8f)
                        .build());

        wallpapersAdapter = new WallpapersAdapter(wallpapersList);
        wallpaperRecycler.setAdapter(wallpapersAdapter);

        // Logs a view event only when the centred item really changes; repeated reports for the
        // same position are ignored.
        wallpaperRecycler.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int currentPosition) {
                if (currentPosition != lastAdapterPosition) {
                    trackCurrentWallpaper(currentPosition);
                }
                lastAdapterPosition = currentPosition;
            }
        });

        if (wallpaperRecycler != null) {
            // Loading is posted to the view's queue, so it starts only after this view setup has
            // finished.
            wallpaperRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadCustomSettings();
                }
            });
        }

        applyWallpaper = findViewById(R.id.positiveBtn);
        shareWallpaper = findViewById(R.id.neutralBtn);

        // Needs applyWallpaper and shareWallpaper assigned first, because it sets listeners on
        // both.
        setClickListeners();

        appliedPopup = findViewById(R.id.applied_popup);
        appliedOkButton = findViewById(R.id.ok_btn);
        appliedSuccess = findViewById(R.id.iv_success);
        appliedWallpaper = findViewById(R.id.iv_wallpaper);
    }

    private GummyButton appliedOkButton;
    private View appliedPopup;
    private ImageView appliedWallpaper;
    private View appliedSuccess;
    Button applyWallpaper, shareWallpaper;

    /**
     * Arms both buttons. Each click handler clears its own listener before working, which blocks
     * double taps, and every success, failure or early exit path calls this method again. It also
     * looks up the applied-popup views each time.
     */
    private void setClickListeners() {
        applyWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The storage permission check runs only when the build manufacturer matches
                    // this string and the device runs API 26 or later; on all other devices apply
                    // proceeds at once.
                    if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // The listener stays armed here, so the user can tap apply again
                                // after handling the dialog.
                                askForExternalPermission(getContext());
                                return;
                            }
                        }
                    }
                    // Cleared before the download so that repeated taps cannot start overlapping
                    // applies.
                    applyWallpaper.setOnClickListener(null);
                    onApplyBtnPressed();
                } catch (Throwable ignored) {
                }
            }
        });

        shareWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWallpaper.setOnClickListener(null);
                onShareBtnPressed();
            }
        });

        appliedPopup = findViewById(R.id.applied_popup);
        appliedOkButton = findViewById(R.id.ok_btn);
        appliedSuccess = findViewById(R.id.iv_success);
        appliedWallpaper = findViewById(R.id.iv_wallpaper);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the loading dialog whenever the screen pauses, so it does not stay over another
        // activity.
        dismissLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // track screen opened
        if (theme != null && !TextUtils.isEmpty(funnel)) {
            // Builds an id such as "store_nature_12_Lake" from funnel "store_nature", id 12 and
            // name "Lake"; it is logged only when both a theme and a funnel were given.
            String contentId = funnel + "_" + theme.id + "_" + theme.name;
            Bundle params = new Bundle();
            params.putString("screenName", contentId);
            UberAnalytics.getInstance().logEvent(7, "screenView", params, null);
        }
    }

    private void trackCurrentWallpaper(int pos) {
        // Reads the shared list directly, so the position must be valid for the current list
        // contents.
        WallpaperTheme localTheme = wallpapersList.get(pos);
        UberAnalytics.getInstance().logThemeEvent(2, "ViewStoreItem",
                funnel, localTheme.id, localTheme.getSmallPreviewUrl(), pos + eventIndexBias);
    }

    @Override
    public void onStart() {
        // Cleared before the super call and set again in onStop; onSaveBitmap reads it to drop
        // downloads that finish while the screen is stopped.
        isActivityStopped = false;
        super.onStart();
    }

    @Override
    public void onStop() {
        isActivityStopped = true;
        dismissLoadingDialog();
        // Closes any open full-screen preview, so the dialog does not outlive the visible screen.
        if (mFullScreenDialog != null && mFullScreenDialog.isShowing()) {
            mFullScreenDialog.dismiss();
        }
        super.onStop();
    }

    private boolean isActivityStopped;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Finishes the screen itself and returns false.
        finish();
        return false;
    }

    /**
     * A bad or missing theme JSON is only logged and theme stays null; no start position is then
     * found, and the bias stays 0.
     */
    private void checkArguments(Bundle args) {
        if (args != null) {
            String jsonTheme = args.getString(KEY_THEME);
            Logger.debug("THEME EXTRA *** " + jsonTheme);
            if (jsonTheme != null && jsonTheme.length() > 0) {
                try {
                    theme = WallpaperTheme.fromJSON(jsonTheme, WallpaperTheme.class);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
            if (args.containsKey(KEY_FUNNEL)) {
                funnel = args.getString(KEY_FUNNEL);
            }
            // Defaults are position 0 and no item cap when the keys are missing.
            positionInAdapter = args.getInt(KEY_POSITION_IN_ADAPTER, 0);
            maxItems = args.getInt(KEY_MAX_ITEMS, Integer.MAX_VALUE);
        }
    }

    /**
     * Requests the store settings and hands them to onSettingsLoaded. That method builds a new
     * list off the main thread and posts the swap back to the callback's thread.
     */
    void loadCustomSettings() {
        getCustomSettings(new TmeResultCallback() {
            @Override
            public void onResult(Object o) {
                onSettingsLoaded((TmeCustomSettings) o);
            }

            public void onSettingsLoaded(final TmeCustomSettings settings) {
                // Returns without loading when the hosting activity is gone.
                if (getActivitySafe() == null)
                    return;

                // Bound to the looper of the thread running this callback, so updateRunnable later
                // runs on that same thread.
                final Handler handler = new Handler();
                // Filled on the worker and handed to the adapter's list on this thread, so the
                // recycler never reads the list while it changes.
                final List<WallpaperTheme> loaded = new ArrayList<>();
                final Runnable updateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (getActivitySafe() == null)
                            return;

                        // Replaces the contents in place, because the adapter holds this same list
                        // instance.
                        wallpapersList.clear();
                        wallpapersList.addAll(loaded);
                        wallpaperRecycler.getAdapter().notifyDataSetChanged();
                        // Uses the startPosition written by the worker; posting through the
                        // handler orders that write before this read.
                        wallpaperRecycler.scrollToPosition(startPosition);
                        // Hidden only here, so it stays visible when nothing is posted.
                        mainLoadingIndicator.setVisibility(View.GONE);
                    }
                };

                Thread updateThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // populate list of wallpapers
                        // When settings are null, or carry no wallpaper list, updateRunnable is
                        // never posted. The list stays as it was and the loading indicator stays
                        // visible.
                        if (settings == null) {
                            return;
                        }
                        // Expects the settings object to be a CustomSettings; each store item is
                        // copied into a new WallpaperTheme.
                        List<StoreItem> wallpapers = ((CustomSettings) settings).storeData.getAllWallpapers();
                        if (wallpapers != null) {
                            final int size = wallpapers.size();
                            for (int i = 0; i < size; i++) {
                                WallpaperTheme w = new WallpaperTheme();
                                w.copy(wallpapers.get(i));
                                loaded.add(w);
                                // Matching is by id; if several items share the theme's id, the
                                // last one sets the start position and bias.
                                if (theme != null && w.id == theme.id) {
                                    startPosition = i;
                                    eventIndexBias = positionInAdapter - startPosition;
                                }
                            }
                            // Posted once, after the whole list is built, so the adapter never
                            // sees a partial list.
                            handler.post(updateRunnable);
                        }
                    }
                };
                updateThread.start();

            }
        });
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * The dialog is created on first use and then reused for later downloads.
     */
    private void showLoadingDialog() {
        Context c = getContext();
        if (mLoadingDialog == null && c != null) {
            mLoadingDialog = new LoadingDialog(c, getString(R.string.loading));
        }
        mLoadingDialog.show();
    }

    /**
     * Holds one carousel page: the preview image and the spinner shown until it loads.
     */
    static class WallpaperPreviewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView preview;
        private AVLoadingIndicatorView loadingIndicator;

        WallpaperPreviewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.wallpaper_preview);
            loadingIndicator = itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * Sets the wallpaper on both the home screen and the lock screen.
     */
    private void onApplyBtnPressed() {
        // set wallpaper
        shouldApply = true;
        setWallpaper(WallpaperTarget.SYSTEM_AND_LOCK_SCREEN);
    }

    private void onShareBtnPressed() {
        // share image
        shouldApply = false;
        Context context = getContext();
        if (context == null) {
            return;
        }
        int pos = wallpaperRecycler.getCurrentItem();
        // Runs only for a non-negative current item.
        if (pos >= 0) {
            WallpaperTheme item = wallpapersList.get(pos);

            // track event
            Bundle params = new Bundle();
            params.putInt("id", item.id);
            params.putString("name", item.name);
            // The greedy pattern removes everything up to the last underscore, so funnel
            // "home_nature" logs category "nature" and "a_b_c" logs "c".
            params.putString("category", funnel != null ? funnel.replaceAll(".*_", "") : null);
            params.putString("location", funnel);
            params.putInt("position", pos + eventIndexBias);
            UberAnalytics.getInstance().logEvent(7, "wallpaperShare", params, null);

            // download and save image then share it
            if (!TextUtils.isEmpty(item.imageLarge)) {
                // Uses the same download target as apply; shouldApply, set above, makes the saved
                // file go to the share chooser.
                showLoadingDialog();
                // download wallpaper
                Picasso.with(context)
                        .load(item.imageLarge)
                        .into(mWallpaperDownloadTarget);
            }

        }
    }

    private void setWallpaper(WallpaperTarget target) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Stored for onSaveBitmap, which runs after the download completes.
        type = target;

        int pos = wallpaperRecycler.getCurrentItem();
        if (pos >= 0) {
            WallpaperTheme item = wallpapersList.get(pos);

            // track event
            Bundle params = new Bundle();
            params.putInt("id", item.id);
            params.putString("name", item.name);
            params.putString("category", funnel != null ? funnel.replaceAll(".*_", "") : null);
            params.putString("location", funnel);
            params.putInt("position", pos + eventIndexBias);
            // The option is the target's text in lower case.
            params.putString("option", target.toString().toLowerCase());
            UberAnalytics.getInstance().logEvent(7, "wallpaperApply", params, null);

            // download and apply wallpaper
            if (!TextUtils.isEmpty(item.imageLarge)) {
                // With no large image URL, neither the dialog nor a download starts.
                showLoadingDialog();
                // download wallpaper
                Picasso.with(context)
                        .load(item.imageLarge)
                        .into(mWallpaperDownloadTarget);
            }
        }
    }

    /**
     * Kept in a field so it stays reachable during the load, because Picasso holds targets only
     * weakly. The same target serves apply and share.
     */
    private Target mWallpaperDownloadTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Context context = getContext();
            // A fragment that is no longer attached drops the result.
            if (context == null) {
                return;
            }
            // save bitmap to file
            onSaveBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            dismissLoadingDialog();
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            // Arms both buttons again so the user can retry after a failed download.
            setClickListeners();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted;
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            // An empty result array, as when the request is interrupted, counts as denied.
            granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                // permission denied
                askForExternalPermission(getContext());
            } else {
                // permission granted
                onApplyBtnPressed();
            }
        }
    }

    /**
     * Explains the need for storage access in a dialog that an outside touch cannot close. OK
     * dismisses it and requests the permission for this fragment; Cancel only dismisses it.
     */
    private void askForExternalPermission(Context context) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_permission_view);
        TextView label = dialog.findViewById(R.id.label);
        Resources res = context.getResources();
        // The title string is a format pattern with one slot, filled with the app's name.
        String textRes = String.format(res.getString(R.string.wallpaper_external_permission_title), res.getString(R.string.app_name));
        label.setText(textRes);
        TextView okBtn = dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (getActivitySafe() == null) {
                    // activity destroyed, we cannot dismiss the dialog, and we cannot request runtime permission
                    return;
                }
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The result comes back through onRequestPermissionsResult with
                    // REQUEST_EXTERNAL_STORAGE_CODE.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WallpaperDetailsScreenFragment.REQUEST_EXTERNAL_STORAGE_CODE);
                } catch (Throwable ignored) {
                }
            }
        });
        TextView dialogCancel = dialog.findViewById(R.id.cancelBtn);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Writes the downloaded bitmap to one fixed cache file that each save overwrites, then applies
     * it or shares it according to shouldApply. A stopped screen or a missing context arms the
     * buttons again and does nothing else.
     */
    private void onSaveBitmap(final Bitmap bitmap) {
        if (context == null || isActivityStopped) {
            setClickListeners();
            return;
        }
        try {
            File newFile = new File(context.getCacheDir(), "images/image.jpg");
            // mkdirs creates the images folder and also a folder named image.jpg; the delete that
            // follows removes that empty folder, or an older image file, so the stream can create
            // a fresh file.
            newFile.mkdirs();
            if (newFile.exists()) {
                newFile.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(newFile);
            // Quality 100 keeps the JPEG as close to the downloaded image as the format allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();

            // The authority is the package name plus ".fileprovider", and it must match a provider
            // declared for this package, or this call throws and the catch below reports a failed
            // download.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", newFile);
            if (uri == null) {
                return;
            }

            // setup wallpaper
            if (shouldApply) {
                // The setter receives the plain file path; the popup appears only when its
                // completion callback fires.
                WallpaperSetter.setWallpaperFromPath(context, newFile.getAbsolutePath(), type, new WallpaperCallback() {
                    @Override
                    public void onComplete() {
                        showAppliedPopup(bitmap);
                    }
                });
            } else {
                // share image
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Grants the receiving app read access to the content URI, so it can open the
                // cached file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/jpeg");
                startActivity(Intent.createChooser(intent, context.getString(R.string.share)));

                // Arms the buttons one second after the chooser opens, not right away.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setClickListeners();
                    }
                }, 1000);
            }

        } catch (Exception e) {
            // Any failure in writing, sharing or starting the setter shows a toast, arms the
            // buttons again and hides the loading dialog.
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            setClickListeners();
            dismissLoadingDialog();
        }
    }

    /**
     * Shows the applied image with a success mark. The popup closes when the user taps OK or after
     * three seconds, whichever comes first, and both paths arm the buttons again.
     */
    private void showAppliedPopup(Bitmap bitmap) {
        if (getActivitySafe() == null) {
            setClickListeners();
            return;
        }

        dismissLoadingDialog();
        appliedWallpaper.setImageBitmap(bitmap);
        appliedPopup.setVisibility(View.VISIBLE);
        appliedSuccess.setVisibility(View.VISIBLE);

        // Tapping OK hides the popup, arms the buttons and clears this action, so it runs at most
        // once per popup.
        appliedOkButton.setAction(new GummyButton.Action() {
            @Override
            public void onAction(MotionEvent event) {
                setClickListeners();
                appliedOkButton.setAction(null);
                appliedPopup.setVisibility(View.GONE);
            }
        });

        // If OK was already tapped, this sets the same listeners again and hides a popup that is
        // already hidden.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivitySafe() == null) {
                    return;
                }
                try {
                    setClickListeners();
                    appliedOkButton.setAction(null);
                    appliedPopup.setVisibility(View.GONE);
                } catch (Throwable ignored) {
                }
            }
        }, 3000);
    }

    /**
     * Binds the carousel pages from the fragment's shared list, capped by maxItems.
     */
    private class WallpapersAdapter extends RecyclerView.Adapter {
        private List<WallpaperTheme> wallpapers;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPreview((WallpaperPreviewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPreviewHolder(parent, viewType);
        }

        public WallpapersAdapter(List<WallpaperTheme> wallpapers) {
            this.wallpapers = wallpapers;
        }

        public WallpaperPreviewHolder createPreviewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_pager_item, parent, false);
            return new WallpaperPreviewHolder(v);
        }

        @Override
        public int getItemCount() {
            // Reports the smaller of the cap and the list size: with maxItems 3 and 10 wallpapers,
            // only 3 pages show.
            return Math.min(maxItems, wallpapers.size());
        }

        public void bindPreview(final WallpaperPreviewHolder holder, int position) {
            // This local hides the fragment's theme field inside this method.
            WallpaperTheme theme = wallpapers.get(position);
            String url;
            // Prefers the medium image and falls back to the large preview URL when it is empty.
            if (TextUtils.isEmpty(theme.imageMedium)) {
                url = theme.getLargePreviewUrl();
            } else {
                url = theme.imageMedium;
            }
            // With no URL, no request is made and the tap listener below does nothing.
            if (!TextUtils.isEmpty(url)) {
                holder.loadingIndicator.setVisibility(View.VISIBLE);
                com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setProgressiveRenderingEnabled(true)
                        .build();
                // Passing the old controller lets Fresco reuse it when a recycled holder is bound
                // again.
                com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(holder.preview.getController())
                        .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                                super.onIntermediateImageSet(id, imageInfo);
                                // The spinner hides at the first progressive frame, the final
                                // image or a failure, whichever arrives first.
                                holder.loadingIndicator.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                holder.loadingIndicator.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                super.onFailure(id, throwable);
                                holder.loadingIndicator.setVisibility(View.GONE);
                            }

                        })
                        .build();
                holder.preview.setController(controller);
                holder.preview.getHierarchy()
                        .setPlaceholderImage(R.drawable.not_downloaded_placeholder);
            }

            final String localUrl = url;
            holder.preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(localUrl)) {
                        Uri imageUri = Uri.parse(localUrl);
                        if (imageUri != null) {
                            // Each tap opens a new full-screen dialog and keeps it in the field,
                            // so onStop can dismiss the latest one; tapping the image inside
                            // closes it.
                            mFullScreenDialog = new Dialog(holder.itemView.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                            mFullScreenDialog.setContentView(R.layout.wallpaper_full_screen_dialog);
                            mFullScreenDialog.show();
                            SimpleDraweeView preview = mFullScreenDialog.findViewById(R.id.sd_wallpaper);
                            preview.setImageURI(imageUri);
                            preview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mFullScreenDialog.dismiss();
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
